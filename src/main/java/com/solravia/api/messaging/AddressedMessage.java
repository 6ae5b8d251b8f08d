/*
 * Adds a settable and readable address string to a message.
 */
package com.solravia.api.messaging;

public interface AddressedMessage extends Message{
	public void setAddress(String addr);

    public String getAddress();
}
