package javax.microedition.rms;

/**
 * Listens for changes of a record store.
 */
public interface RecordListener {
}
