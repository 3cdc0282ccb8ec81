/*
 * Accept payload holding a session name and a sequence number. It is encoded as a fixed 10-byte
 * session field followed by a 20-byte sequence field.
 */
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

    public int write(ByteBuffer buffer) {
        int position = buffer.position();
        // Padding to the fixed widths keeps the layout that read() expects; getBytes uses the
        // platform default charset.
        buffer.put(Strings.getPaddedString(this.session, Soup.SESSION_LENGTH).getBytes());
        buffer.put(Strings.getPaddedString(this.sequenceNumber, Soup.SEQUENCE_NUMBER_LENGTH).getBytes());
        return buffer.position() - position;
    }

    public int read(ByteBuffer buffer) {
        int position = buffer.position();
        byte[] sessionBytes = new byte[Soup.SESSION_LENGTH];
        // Throws BufferUnderflowException when fewer than 10 bytes remain. The session string
        // keeps its padding because it is not trimmed.
        buffer.get(sessionBytes);
        this.session = new String(sessionBytes);
        byte[] sequenceNumberBytes = new byte[Soup.SEQUENCE_NUMBER_LENGTH];
        buffer.get(sequenceNumberBytes);
        // Trimming drops the padding before parsing. A non-numeric field, or a value above
        // 2147483647, throws NumberFormatException, even though the field has room for 20 digits.
        this.sequenceNumber = Integer.parseInt(new String(sequenceNumberBytes).trim());
        return buffer.position() - position;
    }
}
