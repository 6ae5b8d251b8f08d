package me.gall.verdandi;

/**
 * Stand-in for the verdandi exception that says the game-center API is missing on this device.
 */
public class APINotAvailableException extends Exception {
    public APINotAvailableException(String message) {
        super(message);
    }
}
