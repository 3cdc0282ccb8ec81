/*
 * Decodes an Order Accepted message into fields that have getters only. read consumes the type
 * byte and four fields from the buffer's position and reports how many bytes it took.
 */
package org.fenvaria.kafka.connector.domain.ouch;

import java.nio.ByteBuffer;

import org.fenvaria.kafka.connector.domain.soup.ByteMessage;

/**
 * Order Accepted, 26 bytes: type, orderToken 8, side 1, price 8, quantity 8.
 */
public class OuchOrderAccepted implements ByteMessage {

    private long orderToken;
    private byte side;
    private long price;
    private long quantity;

    public long getOrderToken() {
        return orderToken;
    }

    public byte getSide() {
        return side;
    }

    public long getPrice() {
        return price;
    }

    public long getQuantity() {
        return quantity;
    }

    @Override
    public int write(ByteBuffer buffer) {
        // Only ever received from the exchange, so write emits nothing and returns 0.
        return 0;
    }

    @Override
    public int read(ByteBuffer buffer) {
        int position = buffer.position();
        // Skips the type byte without checking it, so the caller must already know this is an
        // accepted message.
        buffer.get();
        orderToken = buffer.getLong();
        side = buffer.get();
        price = buffer.getLong();
        quantity = buffer.getLong();
        // A full message is 1+8+1+8+8 = 26 bytes, the same size as the buffer ExchangeStandIn
        // sends.
        return buffer.position() - position;
    }
}
