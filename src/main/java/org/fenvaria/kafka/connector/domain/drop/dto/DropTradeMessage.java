/*
 * Holds one Drop Trade decoded from a received buffer. read takes the fields in their fixed wire
 * order, and toString is the only place the class exposes them.
 */
package org.fenvaria.kafka.connector.domain.drop.dto;

import java.nio.ByteBuffer;

import org.fenvaria.kafka.connector.domain.soup.ByteMessage;

/**
 * Drop Trade, 30 bytes: type 'T', orderToken 8, orderBookId 4, side 1, tradePrice 8,
 * tradeQuantity 8.
 */
public class DropTradeMessage implements ByteMessage {

    /**
     * DropClient compares this with the byte at the buffer's position to pick out Drop Trades.
     */
    public static final byte MESSAGE_TYPE = 'T';

    private long orderToken;
    private int orderBookId;
    private byte side;
    private long tradePrice;
    private long tradeQuantity;

    @Override
    public int write(ByteBuffer buffer) {
        // Only ever received from the exchange, so write emits nothing and returns 0.
        return 0;
    }

    @Override
    public int read(ByteBuffer buffer) {
        int position = buffer.position();
        // Skips the type byte, which DropClient has already checked.
        buffer.get();
        orderToken = buffer.getLong();
        orderBookId = buffer.getInt();
        side = buffer.get();
        tradePrice = buffer.getLong();
        tradeQuantity = buffer.getLong();
        // A full message gives 1+8+4+1+8+8 = 30 bytes consumed. A shorter buffer makes a get throw
        // BufferUnderflowException part way through.
        return buffer.position() - position;
    }

    @Override
    public String toString() {
        // Side is printed as a character such as S rather than as its byte value.
        // DropClientImplTest compares this whole string.
        return "DropTradeMessage{orderToken=" + orderToken + ", orderBookId=" + orderBookId
                + ", side=" + (char) side + ", tradePrice=" + tradePrice + ", tradeQuantity=" + tradeQuantity + "}";
    }
}
