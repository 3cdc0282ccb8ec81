/*
 * Builds an Enter Order for sending. Callers fill every field through the setters, then call
 * write, which lays the fields out in a fixed order from the buffer's current position. The type
 * byte has no constant here and must be set like any other field; if it is left unset, it is
 * written as zero. Getters exist only for token, side, price and quantity.
 */
package org.fenvaria.kafka.connector.domain.ouch;

import java.nio.ByteBuffer;

import org.fenvaria.kafka.connector.domain.soup.ByteMessage;

/**
 * Enter Order, 32 bytes: type, orderToken 8, orderBookId 4, side 1, price 8, quantity 8,
 * orderType 1, timeInForce 1.
 */
public class OuchEnterOrder implements ByteMessage {

    /**
     * Written first. The caller chooses this byte through setOuchMessageType.
     */
    private byte ouchMessageType;
    private long orderToken;
    private int orderBookId;
    private byte side;
    private long price;
    private long quantity;
    private byte orderType;
    private byte timeInForce;

    public void setOuchMessageType(byte ouchMessageType) {
        this.ouchMessageType = ouchMessageType;
    }

    public long getOrderToken() {
        return orderToken;
    }

    public void setOrderToken(long orderToken) {
        this.orderToken = orderToken;
    }

    public void setOrderBookId(int orderBookId) {
        this.orderBookId = orderBookId;
    }

    public byte getSide() {
        return side;
    }

    public void setSide(byte side) {
        this.side = side;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getQuantity() {
        return quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    public void setOrderType(byte orderType) {
        this.orderType = orderType;
    }

    public void setTimeInForce(byte timeInForce) {
        this.timeInForce = timeInForce;
    }

    @Override
    public int write(ByteBuffer buffer) {
        // Keeping the start position makes the return value the number of bytes added:
        // 1+8+4+1+8+8+1+1 = 32.
        int position = buffer.position();
        // This put order is the wire layout, and ExchangeStandIn.enterOrder reads the fields back
        // in the same order. Moving a put shifts every later field.
        buffer.put(ouchMessageType);
        buffer.putLong(orderToken);
        buffer.putInt(orderBookId);
        buffer.put(side);
        buffer.putLong(price);
        buffer.putLong(quantity);
        buffer.put(orderType);
        // If fewer than 32 bytes remain, a put throws BufferOverflowException part way, and the
        // earlier fields stay written.
        buffer.put(timeInForce);
        return buffer.position() - position;
    }

    @Override
    public int read(ByteBuffer buffer) {
        // Only ever sent to the exchange, so read takes nothing and returns 0.
        return 0;
    }
}
