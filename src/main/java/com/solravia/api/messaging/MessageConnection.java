/*
 * Declares a connection that builds a message from a type string and sends it; send can fail with
 * InterruptedIOException.
 */
package com.solravia.api.messaging;

import java.io.InterruptedIOException;

import com.solravia.api.io.Connection;

public interface MessageConnection extends Connection {
	
	public static final String BINARY_MESSAGE = "binary";

	public static final String TEXT_MESSAGE = "text";

	public static final String MULTIPART_MESSAGE = "multipart";
	
	public Message newMessage(String type);
	public void send(Message msg) throws InterruptedIOException;

}
