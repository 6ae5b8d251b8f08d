package com.midp.api.connection;

/**
 * Base type of socket connections.
 */
public interface BaseSocketConnection {
}
