/*
 * Holds the one-character reason of a reject frame. read() takes a single byte as that reason and
 * returns 1, while write() puts nothing and returns 0.
 */
package org.fenvaria.kafka.connector.domain.soup;

import java.nio.ByteBuffer;

class SoupReject implements ByteMessage {

    private char reason;

    public char getReason()
    {
        return reason;
    }

    public void setReason(char reason)
    {
        this.reason = reason;
    }

    @Override
    public int write(ByteBuffer buffer)
    {
        final int position = buffer.position();

        // Nothing to write

        return buffer.position() - position;
    }

    @Override
    public int read(ByteBuffer buffer)
    {
        final int position = buffer.position();

        this.reason = (char)buffer.get();

        return buffer.position() - position;
    }

}
