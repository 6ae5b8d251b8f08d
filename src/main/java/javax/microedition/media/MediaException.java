package javax.microedition.media;

/**
 * Thrown when a player cannot do what is asked.
 */
public class MediaException extends Exception {

    private static final long serialVersionUID = 1L;

    public MediaException(String reason) {
        super(reason);
    }
}
