package com.solravia.api.messaging;

/**
 * A message whose body is text ({@link MessageConnection#TEXT_MESSAGE}).
 */
public interface TextMessage extends Message {
    public void setPayloadText(String text);

    public String getPayloadText();
}
