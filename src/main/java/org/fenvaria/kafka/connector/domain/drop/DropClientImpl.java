/*
 * Drop client that logs each incoming message and keeps the most recent DropTradeMessage for
 * retrieval through the getter.
 */
package org.fenvaria.kafka.connector.domain.drop;

import org.fenvaria.kafka.connector.domain.drop.dto.DropTradeMessage;
import org.fenvaria.kafka.connector.domain.soup.ByteMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DropClientImpl extends DropClient {

    private final Logger log = LoggerFactory.getLogger(DropClientImpl.class);

    /**
     * Static, so all instances share one slot. The last DropTradeMessage seen by any instance
     * wins, and the getter returns null until one arrives.
     */
    private static DropTradeMessage dropTradeMessage;

    @Override
    public void processMessage(ByteMessage dataReceived, long sequence) {
        log.info("Message:" + dataReceived);
        if(dataReceived instanceof DropTradeMessage){
            dropTradeMessage = (DropTradeMessage) dataReceived;
        }
    }

    public DropTradeMessage getDropTradeMessage(){
        return dropTradeMessage;
    }
}
