package unnamed;

import com.qq.sms.QQSMS;

public final class SmsSender {
    public final static String MARKER = "_SMS_";
    public static String lastMessage = "";
    static QQSMS smsClient = null;
    static int sendFailures = 0;
    public static int sendCount = 0;
    public static int lastStatus = 0;

    public static boolean sendSms(String text, String number) {
        String destination = new StringBuffer().append("sms://").append(number).toString();
        com.solravia.api.messaging.MessageConnection msgConnection = null;
        try {
            msgConnection = (com.solravia.api.messaging.MessageConnection) com.a.a.connection.Connector.openReadWrite(destination);
            com.solravia.api.messaging.TextMessage message = (com.solravia.api.messaging.TextMessage) msgConnection.newMessage("text");
            message.setPayloadText(text);
            msgConnection.send(message);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (msgConnection != null)
            try {
               msgConnection.close();
            } catch (Exception ex2) {
            }
        }

    }
}
