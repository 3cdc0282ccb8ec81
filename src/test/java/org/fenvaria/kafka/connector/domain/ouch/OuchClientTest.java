/*
 * Drives OuchClient against ExchangeStandIn in ouch mode and checks its console output. System.out
 * is swapped for a buffer before each test and restored after it. answers logs in, then polls that
 * buffer for up to five seconds until every expected fragment has appeared. One test uses the
 * bundled resting orders and expects an accept and two executions; the other writes an order file
 * so the entered order is rejected.
 */
package org.fenvaria.kafka.connector.domain.ouch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.fenvaria.kafka.connector.StandIn;
import org.fenvaria.kafka.connector.domain.soup.SoupClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OuchClientTest {

    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeEach
    void capture() {
        System.setOut(new PrintStream(printed, true));
    }

    @AfterEach
    void restore() {
        System.setOut(stdout);
    }

    private boolean answers(StandIn standIn, String... logged) throws Exception {
        SoupClient client = SoupClient.create();
        // The Connection is not kept. The finally block closes the client even when the wait
        // fails.
        client.createConnection("localhost", standIn.port, new OuchClient(null)).login(StandIn.USER, StandIn.PASSWORD);
        try {
            // printed.toString() is read again on each poll, so fragments logged late are still
            // seen.
            return StandIn.waitFor(() -> Arrays.stream(logged).allMatch(printed.toString()::contains));
        } finally {
            client.close();
        }
    }

    @Test
    void entersItsSellOrderAndLogsAcceptedAndExecuted() throws Exception {
        try (StandIn standIn = new StandIn("ouch", "stubs/ouch-orders.txt")) {
            assertTrue(answers(standIn, ">>>EnterOrder sent, token: ", "<<<OrderAccepted received, token: ",
                    "<<<OrderExecuted received, token: ", " 60:36060000", " 40:36050000"));
            // The server side must have received a sell of 100 on book 559 at 36050000.
            assertTrue(standIn.printed("book 559 S 100@36050000"));
        }
    }

    @Test
    void logsARejectionForABookTheExchangeLacks(@TempDir Path dir) throws Exception {
        // The only resting order is on book 700, so the client's order for book 559 is rejected
        // with code 2, which the log shows after -->.
        Path orders = Files.writeString(dir.resolve("orders.txt"), "700 B 36050000 10\n");
        try (StandIn standIn = new StandIn("ouch", orders.toString())) {
            assertTrue(answers(standIn, "<<<OrderRejected received, token: ", "-->2"));
        }
    }
}
