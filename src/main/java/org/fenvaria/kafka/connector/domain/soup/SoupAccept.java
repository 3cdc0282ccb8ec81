package org.fenvaria.kafka.connector.domain.soup;

import java.nio.ByteBuffer;

class SoupAccept implements ByteMessage {
    private String session;
    private int sequenceNumber;

    public SoupAccept() {
    }

    public String getSession() {
        return this.session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getSequenceNumber() {
        return this.sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * Writes the session, then the sequence number, as fixed-width text fields of 10 and 20
     * characters, the layout read expects.
     */
    public int write(ByteBuffer buffer) {
        int position = buffer.position();
        buffer.put(Strings.getPaddedString(this.session, 10).getBytes());
        buffer.put(Strings.getPaddedString(this.sequenceNumber, 20).getBytes());
        return buffer.position() - position;
    }

    public int read(ByteBuffer buffer) {
        int position = buffer.position();
        // Reads exactly 30 bytes; fewer remaining throws BufferUnderflowException.
        byte[] aSession = new byte[10];
        buffer.get(aSession);
        // Decoded with the platform default charset and not trimmed, so any padding stays in the
        // session.
        this.session = new String(aSession);
        byte[] aSequenceNumber = new byte[20];
        buffer.get(aSequenceNumber);
        // A blank field or a value above Integer.MAX_VALUE throws NumberFormatException.
        this.sequenceNumber = Integer.parseInt((new String(aSequenceNumber)).trim());
        return buffer.position() - position;
    }
}
