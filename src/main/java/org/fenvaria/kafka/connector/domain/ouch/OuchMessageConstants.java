/*
 * One-byte OUCH message type codes. The first group holds request types such as ENTER_ORDER, which
 * OuchClient sends; the second holds reply types it switches on. REPLACE_ORDER and ORDER_REPLACED
 * share 'U', so one switch cannot list both.
 */
package org.fenvaria.kafka.connector.domain.ouch;

public final class OuchMessageConstants {

    public final static byte ENTER_ORDER = 'O';
    public final static byte REPLACE_ORDER = 'U';
    public final static byte CANCEL_ORDER = 'X';
    public final static byte CANCEL_ORDER_BY_ORDER_ID = 'Y';

    public final static byte ORDER_ACCEPTED = 'A';
    public final static byte ORDER_CANCELED = 'C';
    public final static byte ORDER_REJECTED = 'J';
    public final static byte ORDER_REPLACED = 'U';
    public final static byte CANCEL_REJECTED = 'I';
    public static final byte ORDER_EXECUTED = 'E';

    private OuchMessageConstants(){}
}
