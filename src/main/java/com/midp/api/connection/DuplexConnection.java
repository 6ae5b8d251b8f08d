package com.midp.api.connection;

import com.a.a.connection.InputConnection;
import com.a.a.connection.OutputConnection;

/**
 * A connection with both an input and an output stream.
 */
public interface DuplexConnection extends InputConnection, OutputConnection {
}
