package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * The output volume of a player.
 */
public interface VolumeControl extends Control {
    /**
     * @param level 0 (silent) to 100 (loudest)
     * @return the level set
     */
    public int setLevel(int level);
}
