/*
 * Gives out text messages that only hold their payload, and sends each one's text to the stored
 * number through the default SmsManager; close releases nothing.
 */
package org.meteoroid.plugin.device;

import android.telephony.SmsManager;

import com.a.a.connection.Resource;
import com.solravia.api.messaging.Message;
import com.solravia.api.messaging.MessageConnection;
import com.solravia.api.messaging.TextMessage;

/**
 * The connection that {@code MIDPDevice.openConnection} gives for {@code sms://<number>}: its text
 * messages are sent to that number through Android's SmsManager.
 */
final class SmsConnection implements Resource, MessageConnection {
    private final String number;

    SmsConnection(String number) {
        this.number = number;
    }

    @Override
    public Message newMessage(String type) {
        // Any other type, null included, is refused with IllegalArgumentException.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("Unsupported message type:" + type);
        }
        return new TextMessage() {
            private String text;

            @Override
            public void setPayloadText(String text) {
                this.text = text;
            }

            @Override
            public String getPayloadText() {
                return text;
            }
        };
    }

    @Override
    public void send(Message msg) {
        // A message that is not a TextMessage fails the cast; the null service centre and intents
        // mean no sent or delivery report comes back.
        SmsManager.getDefault().sendTextMessage(number, null, ((TextMessage) msg).getPayloadText(), null, null);
    }

    @Override
    public void close() {
    }
}
