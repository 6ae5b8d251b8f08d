package me.gall.verdandi;

/**
 * Stand-in for the verdandi game-center bridge (me.gall.verdandi, not available here). No game center
 * exists on this device, so it always answers "not available".
 */
public final class APIBridge {
    private APIBridge() {
    }

    /** Returns the game-center device; here it always throws, as no game center is available. */
    public static IDevice cz() throws APINotAvailableException {
        throw new APINotAvailableException("game center not available");
    }
}
