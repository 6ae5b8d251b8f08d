package javax.microedition.media;

/**
 * Plays one piece of media. It goes UNREALIZED, REALIZED, PREFETCHED, STARTED, and CLOSED at the end.
 */
public interface Player {
    public static final int UNREALIZED = 100;
    public static final int REALIZED = 200;
    public static final int PREFETCHED = 300;
    public static final int STARTED = 400;
    public static final int CLOSED = 0;

    public int getState();

    public void realize() throws MediaException;

    public void prefetch() throws MediaException;

    public void start() throws MediaException;

    /**
     * Pauses a started player: STARTED goes back to PREFETCHED.
     */
    public void stop() throws MediaException;

    /**
     * @param count -1 plays without end, 1 plays once
     */
    public void setLoopCount(int count) throws MediaException;

    /**
     * Releases what prefetch took: PREFETCHED goes back to REALIZED.
     */
    public void deallocate();

    public void close();

    public Control[] getControls();
}
