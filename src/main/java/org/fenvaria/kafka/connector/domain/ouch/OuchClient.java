/*
 * OUCH order-entry client driven by connection callbacks. When a connection is established it
 * picks a random order token and sends one limit sell order. onDataReceived then decodes accepted,
 * rejected and executed replies and prints them. The enter-order object and the three reply
 * objects are created once and reused for every message, so each send or read overwrites their
 * earlier contents.
 */
package org.fenvaria.kafka.connector.domain.ouch;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Random;

import org.fenvaria.kafka.connector.domain.soup.Connection;
import org.fenvaria.kafka.connector.domain.soup.ConnectionListener;

public class OuchClient implements ConnectionListener {

    private OuchEnterOrder enterOrder;
    private OuchOrderAccepted orderAccepted;
    private OuchOrderRejected orderRejected;
    private OuchOrderExecuted orderExecuted;
    private Connection connection;
    /**
     * Starting token; it is replaced by a random value on each onConnectionEstablished call.
     */
    private long orderToken = 98401L;

    public OuchClient(Connection connection) {
        this.enterOrder = new OuchEnterOrder();
        this.orderAccepted = new OuchOrderAccepted();
        this.orderRejected = new OuchOrderRejected();
        this.orderExecuted = new OuchOrderExecuted();
        this.connection = connection;
    }

    public void onDataReceived(Connection connection, ByteBuffer data, long sequenceNumber) {
        // The first byte selects the reply type. clear() then sets the position back to 0 and the
        // limit to the capacity, so each read() below starts at index 0, type byte included.
        byte messageType = data.get();
        data.clear();
        // Types without a case, such as ORDER_CANCELED, match nothing and are ignored.
        switch(messageType) {
            case OuchMessageConstants.ORDER_ACCEPTED:
                orderAccepted.read(data);
                log("<<<OrderAccepted received, token: ", orderAccepted.getOrderToken(), (char)orderAccepted.getSide(), orderAccepted.getPrice(), orderAccepted.getQuantity());
                break;
            case OuchMessageConstants.ORDER_REJECTED:
                orderRejected.read(data);
                log("<<<OrderRejected received, token: ", orderRejected.getRejectCode(), orderRejected.getOrderToken(), ' ', 0, 0);
                break;
            case OuchMessageConstants.ORDER_EXECUTED:
                orderExecuted.read(data);
                log("<<<OrderExecuted received, token: ", orderExecuted.getOrderToken(), ' ', orderExecuted.getTradePrice(), orderExecuted.getTradeQuantity());
        }

    }

    public void onConnectionEstablished(Connection connection) {
        System.out.println("+++ Connection established");
        this.connection = connection;
        Random r = new Random();
        int low = 10401;
        int high = 99401;
        // nextInt(89000) gives 0 to 88999, so the token lies between 10401 and 99400. For example,
        // a draw of 500 gives 10901.
        orderToken = r.nextInt(high-low) + low;
        // The post-increment sends the drawn token and leaves orderToken one higher for any later
        // order. The order sells 100 at price 36050000 on book 559 as a DAY limit order.
        enterOrder(orderToken++, 559, OuchSide.SELL, 36050000L, 100L, OuchOrderType.LIMIT, OuchTimeInForce.DAY);
    }

    public void onConnectionClosed(Connection connection) {
        System.out.println("+++ Connection closed");
    }

    public void onConnectionRejected(Connection connection, char reason) {
        System.out.println("*** Connection rejected");
    }

    public void onConnectionError(Connection connection, String errorMessage) {
        System.out.println("*** Connection error");
    }

    public void onHeartbeat(Connection connection) {
    }

    /**
     * Fills the shared enterOrder object field by field and sends it. An IOException from
     * sendMessage is printed, not rethrown, so the calling callback carries on.
     */
    private void enterOrder(long orderToken, int orderBookId, byte side, long price, long quantity, byte orderType, byte timeInForce){
        enterOrder.setOuchMessageType(OuchMessageConstants.ENTER_ORDER);
        enterOrder.setOrderBookId(orderBookId);
        enterOrder.setOrderToken(orderToken);
        enterOrder.setSide(side);
        enterOrder.setPrice(price);
        enterOrder.setQuantity(quantity);
        enterOrder.setOrderType(orderType);
        enterOrder.setTimeInForce(timeInForce);
        try {
            connection.sendMessage(enterOrder);
            log(">>>EnterOrder sent, token: ", enterOrder.getOrderToken(), (char)enterOrder.getSide(), enterOrder.getPrice(), enterOrder.getQuantity());

        } catch (IOException e) {
            System.out.println("*** Could not enter order: " + e);
        }
    }

    /**
     * Reject variant: same layout as the other overload, with the reject code appended after an
     * arrow.
     */
    private void log(String header, int rejectCode, long token, char side, long price, long quantity) {
        System.out.println(header + token + ", " + side + " " + quantity + ":" + price + "-->" + rejectCode);
    }

    private void log(String header, long token, char side, long price, long quantity) {
        System.out.println(header + token + ", " + side + " " + quantity + ":" + price);
    }
}
