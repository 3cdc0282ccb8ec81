/*
 * Binary message contract. write and read start at the buffer's position and return the number of
 * bytes moved, as SoupAccept computes it.
 */
package org.fenvaria.kafka.connector.domain.soup;

import java.nio.ByteBuffer;

public interface ByteMessage {
    int write(ByteBuffer buffer);
    int read(ByteBuffer buffer);
}
