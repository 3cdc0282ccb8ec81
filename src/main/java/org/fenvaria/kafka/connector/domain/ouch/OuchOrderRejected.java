package org.fenvaria.kafka.connector.domain.ouch;

import java.nio.ByteBuffer;

import org.fenvaria.kafka.connector.domain.soup.ByteMessage;

/**
 * Order Rejected, 13 bytes: type, orderToken 8, rejectCode 4.
 */
public class OuchOrderRejected implements ByteMessage {

    private long orderToken;
    private int rejectCode;

    public long getOrderToken() {
        return orderToken;
    }

    public int getRejectCode() {
        return rejectCode;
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
        rejectCode = buffer.getInt();
        return buffer.position() - position;
    }
}
