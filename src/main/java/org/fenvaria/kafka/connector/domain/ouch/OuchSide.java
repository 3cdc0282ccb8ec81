/*
 * Side codes as ASCII letters in bytes; OuchClient casts them to char when logging.
 */
package org.fenvaria.kafka.connector.domain.ouch;

public final class OuchSide {
    public final static byte BUY = 'B';
    public final static byte SELL = 'S';
    public final static byte SHORT_SELL = 'T';

    private OuchSide(){}
}
