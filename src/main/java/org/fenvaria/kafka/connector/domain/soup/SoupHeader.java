package org.fenvaria.kafka.connector.domain.soup;

import java.nio.ByteBuffer;

/**
 * The 3-byte header in front of every SoupBinTCP packet: a 2-byte big-endian unsigned length,
 * which counts the type byte and the payload, then the type byte.
 */
class SoupHeader implements ByteMessage {

    private int length;
    private byte type;

    public int getLength()
    {
        return length;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public byte getType()
    {
        return type;
    }

    public void setType(byte type)
    {
        this.type = type;
    }

    /**
     * The length without the type byte.
     */
    public int getPayloadLength()
    {
        return length - 1;
    }

    @Override
    public int write(ByteBuffer buffer)
    {
        final int position = buffer.position();

        buffer.putShort((short) length);
        buffer.put(type);

        return buffer.position() - position;
    }

    @Override
    public int read(ByteBuffer buffer)
    {
        final int position = buffer.position();

        length = buffer.getShort() & 0xFFFF;
        type = buffer.get();

        return buffer.position() - position;
    }

}
