/*
 * Turns a login request into a fixed-width text record and back. write() pads user name, password
 * and session with trailing spaces and the sequence number with leading spaces to the Soup length
 * constants, and returns how far it advanced the buffer. read() takes the same four widths back
 * out in the same order.
 */
package org.fenvaria.kafka.connector.domain.soup;

import java.nio.ByteBuffer;

class SoupLogin implements ByteMessage {

    private String userName;
    private String password;
    private String session;
    private long sequenceNumber;

    SoupLogin()
    {
    }

    SoupLogin(String userName, String password, String session, long sequenceNumber)
    {
        this.userName = userName;
        this.password = password;
        this.session = session;
        this.sequenceNumber = sequenceNumber;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getSession()
    {
        return session;
    }

    public void setSession(String session)
    {
        this.session = session;
    }

    public long getSequenceNumber()
    {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber)
    {
        this.sequenceNumber = sequenceNumber;
    }

    @Override
    public int write(ByteBuffer buffer)
    {
        final int position = buffer.position();

        // A null field throws in Strings.getPaddedString, and longer values are cut to their
        // width. The bytes come from the platform default charset.
        buffer.put(Strings.getPaddedString(userName, Soup.USER_NAME_LENGTH).getBytes());
        buffer.put(Strings.getPaddedString(password, Soup.PASSWORD_LENGTH).getBytes());
        buffer.put(Strings.getPaddedString(session, Soup.SESSION_LENGTH).getBytes());
        // Right-aligned: sequence number 1 becomes leading spaces followed by "1".
        buffer.put(Strings.getPaddedString(sequenceNumber, Soup.SEQUENCE_NUMBER_LENGTH).getBytes());

        return buffer.position() - position;
    }

    @Override
    public int read(ByteBuffer buffer)
    {
        final int position = buffer.position();
        byte[] userNameBytes = new byte[Soup.USER_NAME_LENGTH];

        buffer.get(userNameBytes);
        userName = new String(userNameBytes);

        byte[] passwordBytes = new byte[Soup.PASSWORD_LENGTH];

        buffer.get(passwordBytes);
        password = new String(passwordBytes);

        byte[] sessionBytes = new byte[Soup.SESSION_LENGTH];

        buffer.get(sessionBytes);
        session = new String(sessionBytes);

        byte[] sequenceNumberBytes = new byte[Soup.SEQUENCE_NUMBER_LENGTH];

        buffer.get(sequenceNumberBytes);
        // Only the number is trimmed; the string fields keep their padding. Text that is not a
        // number after trimming throws NumberFormatException.
        sequenceNumber = Long.parseLong(new String(sequenceNumberBytes).trim());

        return buffer.position() - position;
    }

}
