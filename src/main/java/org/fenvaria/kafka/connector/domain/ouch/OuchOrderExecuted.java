package org.fenvaria.kafka.connector.domain.ouch;

import java.nio.ByteBuffer;

import org.fenvaria.kafka.connector.domain.soup.ByteMessage;

/**
 * Order Executed, 25 bytes: type, orderToken 8, tradePrice 8, tradeQuantity 8.
 */
public class OuchOrderExecuted implements ByteMessage {

    private long orderToken;
    private long tradePrice;
    private long tradeQuantity;

    public long getOrderToken() {
        return orderToken;
    }

    public long getTradePrice() {
        return tradePrice;
    }

    public long getTradeQuantity() {
        return tradeQuantity;
    }

    @Override
    public int write(ByteBuffer buffer) {
        // Only ever received from the exchange, so write emits nothing and returns 0.
        return 0;
    }

    @Override
    public int read(ByteBuffer buffer) {
        int position = buffer.position();
        buffer.get();
        orderToken = buffer.getLong();
        tradePrice = buffer.getLong();
        tradeQuantity = buffer.getLong();
        return buffer.position() - position;
    }
}
