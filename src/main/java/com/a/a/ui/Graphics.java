package com.a.a.ui;

/**
 * The drawing methods here do nothing. Image.getGraphics returns a subtype that does the drawing.
 * This class itself only tracks color and translation.
 */
public class Graphics {
    /**
     * Shared by all instances so drawChar does not allocate a string builder per call.
     */
    private final static StringBuffer sharedBuffer = new StringBuffer();

    public static final int SOLID = 0;
    /**
     * Constant for setting the stroke style to <code>DOTTED</code>.
     */
    public static final int DOTTED = 1;

    /**
     * Anchor values are single bits combined with OR, for example TOP | LEFT = 20.
     */
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    private int translateX = 0;
    private int translateY = 0;

    private int color;

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    }

    /**
     * Draws the specified char using the specified anchor point. The 'x' and
     * 'y' parameters define the anchor point.
     *
     * @param character the char to be drawn.
     * @param anchor    one of HCENTER, BASELINE, etc.
     */
    public final void drawChar(char character, int x, int y, int anchor) {
        // Emptied first so the buffer holds just this one character.
        sharedBuffer.delete(0, sharedBuffer.length());
        sharedBuffer.append(character);
        drawString(sharedBuffer.toString(), x, y, anchor);
    }

    public void drawImage(Image img, int x, int y, int anchor) {

    }

    public void drawImageRegion(Image src, int src_x, int src_y, int width, int height, int transformation, int x, int y, int anchor) {
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
    }

    public void drawRect(int x, int y, int width, int height) {
    }

    public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
    }

    public void drawRoundRect(int x, int y, int width, int height) {
    }

    public void drawString(String str, int x, int y, int anchor) {
    }

    public void setClip(int x, int y, int width, int height) {
    }

    public void clipRect(int x, int y, int width, int height) {
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    }

    public void fillRect(int x, int y, int width, int height) {
    }

    public void fillRoundRect(int x, int y, int width, int height) {
    }

    /**
     * -1 stands for no clip known in this base class.
     */
    public int getClipX() {
        return -1;
    }

    public int getClipY() {
        return -1;
    }

    public int getClipWidth() {
        return -1;
    }

    public int getClipHeight() {
        return -1;
    }

    public final int getColor() {
        return color;
    }

    /**
     * The base class keeps no font, so this is always null here.
     */
    public Font getFont() {
        return null;
    }

    /**
     * Gets the current X coordinate of the origin of the translated coordinate
     * system, relative to the X axis of the context coordinate system.
     */
    public final int getTranslateX() {
        return translateX;
    }

    /**
     * Gets the current Y coordinate of the origin of the translated coordinate
     * system, relative to the Y axis of the context coordinate system.
     */
    public final int getTranslateY() {
        return translateY;
    }

    public void prepare() {
    }


    /**
     * Sets the current color to the specified RGB values.
     */
    public void setColor(int RGB) {
        color = RGB;

    }

    public void setFont(Font font) {
    }

    /**
     * Translates the origin of the graphics context to the point (x, y) in the
     * current coordinate system. All coordinates used in subsequent rendering
     * operations on this graphics context will be relative to this new origin.
     */
    public void translate(int x, int y) {
        // Offsets add up: translate(5, 0) twice leaves translateX at 10.
        translateX += x;
        translateY += y;
    }

    public final void clear(int x, int y, int width) {
        setColor(0xffffff);
    }
}
