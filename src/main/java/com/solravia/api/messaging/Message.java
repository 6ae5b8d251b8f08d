package com.solravia.api.messaging;

/**
 * A message that a {@link MessageConnection} creates and sends.
 */
public interface Message {
}
