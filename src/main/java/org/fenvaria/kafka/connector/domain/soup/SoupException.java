package org.fenvaria.kafka.connector.domain.soup;

import java.io.IOException;

/**
 * This exception is thrown when a problem occurred with a SoupBinTCP communication
 *
 */
public class SoupException extends IOException {

    /**
     * As an IOException, it is caught by receiveData and sendHeartbeat like any other I/O failure,
     * and the connection is closed there.
     */
    public SoupException()
    {
        super();
    }

    public SoupException(String message)
    {
        super(message);
    }

    public SoupException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public SoupException(Throwable cause)
    {
        super(cause);
    }

}
