/*
 * Numeric order type codes for the enter order; OuchClient sends LIMIT.
 */
package org.fenvaria.kafka.connector.domain.ouch;

public final class OuchOrderType {
    public final static byte LIMIT = 1;
    public final static byte MARKET = 2;
    public final static byte MARKET_TO_LIMIT = 3;
    public final static byte BEST_ORDER = 4;
    public final static byte IMBALANCE = 5;

    private OuchOrderType(){}
}
