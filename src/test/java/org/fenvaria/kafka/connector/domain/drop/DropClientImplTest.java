/*
 * Runs a DropClientImpl against the drop feed ExchangeStandIn serves from stubs/drop-trades.txt.
 * It waits until the newest decoded trade matches the first line of that file, then until it moves
 * on to the next token.
 */
package org.fenvaria.kafka.connector.domain.drop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.fenvaria.kafka.connector.StandIn;
import org.fenvaria.kafka.connector.domain.soup.Connection;
import org.fenvaria.kafka.connector.domain.soup.SoupClient;
import org.junit.jupiter.api.Test;

class DropClientImplTest {

    @Test
    void decodesEachTradeAndKeepsTheNewest() throws Exception {
        try (StandIn standIn = new StandIn("drop", "stubs/drop-trades.txt")) {
            SoupClient client = SoupClient.create();
            DropClientImpl drop = new DropClientImpl();
            Connection connection = client.createConnection("localhost", standIn.port, drop);
            connection.login(StandIn.USER, StandIn.PASSWORD);
            // String.valueOf yields "null" instead of throwing if no trade is held yet, so the
            // wait can poll from the start.
            assertTrue(StandIn.waitFor(() -> String.valueOf(drop.getDropTradeMessage()).equals(
                    "DropTradeMessage{orderToken=10001, orderBookId=559, side=S, tradePrice=36050000, tradeQuantity=100}")));
            // The server sends one trade a second, so this wait sees token 10002 replace the first
            // trade.
            assertTrue(StandIn.waitFor(() -> String.valueOf(drop.getDropTradeMessage()).contains("orderToken=10002")));
            client.close();
        }
    }
}
