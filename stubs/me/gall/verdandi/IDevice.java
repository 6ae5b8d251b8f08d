package me.gall.verdandi;

/**
 * Stand-in for the verdandi game-center device interface (me.gall.verdandi, not available here).
 */
public interface IDevice {
    /** Opens the game center. */
    void cA();
}
