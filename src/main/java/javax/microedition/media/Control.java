package javax.microedition.media;

/**
 * A control over one aspect of a {@link Player}, found through {@link Player#getControls()}.
 */
public interface Control {
}
