/*
 * Numeric time-in-force codes for the enter order; OuchClient uses DAY. The private constructor
 * prevents instances.
 */
package org.fenvaria.kafka.connector.domain.ouch;

public final class OuchTimeInForce {
    public final static byte DAY = 1;
    public final static byte GTC_T = 2;
    public final static byte FAK = 3;
    public final static byte FOK = 4;
    public final static byte GTS_T = 5;
    public final static byte DAYS = 6;

    private OuchTimeInForce(){}
}
