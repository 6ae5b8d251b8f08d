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
        com.a.a.g.c msgConnection = null;
        try {
            msgConnection = (com.a.a.g.c) com.a.a.b.c.V(destination);
            com.a.a.g.f message = (com.a.a.g.f) msgConnection.Z("text");
            message.aa(text);
            msgConnection.a(message);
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
