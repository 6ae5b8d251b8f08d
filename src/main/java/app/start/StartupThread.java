/*
 * A Thread subclass whose constructors and run do nothing; it only returns fixed strings: an
 * activation prompt, an empty extra text, and the version "1".
 */
package app.start;

public class StartupThread extends Thread {

    public StartupThread() {
    }

    public StartupThread(String first, String second, String third, String fourth) {
    }

    public String getActivationMessage() {
        return "确认激活，即开始游戏，让您的手机充满个性、与众不同，仅需2元，客服电话：12300000000";
    }

    public String getExtraText() {
        return "";
    }

    public String getVersion() {
        return "" + 1;
    }

    @Override
    public void run() {

    }

}
