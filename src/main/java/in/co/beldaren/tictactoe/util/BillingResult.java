package in.co.beldaren.tictactoe.util;

/**
 * Outcome of a billing operation: a response code (0 is success, store codes
 * are positive, the helper's own codes negative) and a message.
 */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * @return the response code
     */
    public int getResponse() {
        return response;
    }

    /**
     * @return true if the response code is 0
     */
    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return message + " (response: " + response + ")";
    }
}
