/*
 * Package-private wire constants: fixed field widths in bytes, and one-byte packet type codes.
 */
package org.fenvaria.kafka.connector.domain.soup;

final class Soup {
    /**
     * Field widths in bytes.
     */
    public static final int USER_NAME_LENGTH = 6;
    public static final int PASSWORD_LENGTH = 10;
    /**
     * SoupAccept reads and writes with SESSION_LENGTH and SEQUENCE_NUMBER_LENGTH, so changing
     * either width changes its 30-byte layout.
     */
    public static final int SESSION_LENGTH = 10;
    public static final int SEQUENCE_NUMBER_LENGTH = 20;
    public static final byte TYPE_REJECT = 74;
    public static final byte TYPE_SEQ = 83;
    public static final byte TYPE_UNSEQ = 85;
    public static final byte TYPE_ACCEPT = 65;
    public static final byte TYPE_DEBUG = 43;
    public static final byte TYPE_SRV_HEARTBEAT = 72;
    public static final byte TYPE_EOS = 90;
    public static final byte TYPE_LOGIN = 76;
    public static final byte TYPE_CLI_HEARTBEAT = 82;
    public static final byte TYPE_LOGOUT = 79;

    private Soup() {
    }
}
