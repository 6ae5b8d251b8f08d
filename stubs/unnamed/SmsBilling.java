package unnamed;

/**
 * Stand-in for the SMS billing back end that GameUtil.purchase sends a pay code to (not available
 * here). It sends nothing and answers unpaid (false); only a test's own setPaid call makes it answer
 * paid.
 */
final class SmsBilling {
    private static boolean paid = false;

    private SmsBilling() {
    }

    /** Would send the pay code text to number; answers whether the purchase was paid. */
    static boolean send(String text, String number) {
        return paid;
    }

    /** For tests only: sets what send answers. */
    static void setPaid(boolean value) {
        paid = value;
    }
}
