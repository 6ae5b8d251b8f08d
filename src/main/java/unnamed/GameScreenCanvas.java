/*
 * Runs the game's full-screen canvas: game code draws into a 360x360 off-screen image through
 * getGraphics and the draw helpers, and flush makes paint copy that image to the screen, shifted
 * sideways while shakeFrames counts down, or replaced by a black pause or narrow-screen message.
 * Key and pointer events become bits in static masks: keyPressed ORs bits into keyState,
 * updateKeyEdges, run once per frame, derives the just-pressed bits, and clearReleasedKeys drops
 * releases that arrived before any frame saw the press. Text is drawn either with the platform
 * font, offset by ink metrics that initFontMetrics measures, or from bitmap fonts that
 * loadFontData reads from a resource and renderGlyphWithEffect turns into cached shadow, outline
 * or gradient images.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.enhance.MIDPHelper;

import com.a.a.ui.Canvas;
import com.a.a.ui.Display;
import com.a.a.ui.Font;
import com.a.a.ui.Graphics;
import com.a.a.ui.Image;

/**
 * The constructor stores each new canvas in the static instance field, and all input, clip and
 * font-metric state is static, so every caller shares it.
 */
public final class GameScreenCanvas extends Canvas {
	/**
	 * isHighDensity is set in the static initializer: true when the display reports more than two
	 * alpha levels.
	 */
	public static final boolean DEBUG_FLAG = false, TRACE_FLAG = false, isHighDensity;
	/**
	 * Each key mask is a single bit so several held keys fit in keyState at once. The anchor
	 * constants are sums of MIDP Graphics anchor bits, for example 16|1 is top plus horizontal
	 * centre.
	 */
	public static final int
			SCREEN_WIDTH = 360,
			SCREEN_HEIGHT = 360,
			KEY_BIT_1024 = 1 << 10,
			KEY_BIT_2048 = 1 << 11,
			KEY_BIT_4096 = 1 << 12,
			KEY_BIT_8192 = 1 << 13,
			KEY_MASK_SOFT_ACTIONS = GameScreenCanvas.KEY_BIT_256 | KEY_BIT_4096 | KEY_BIT_8192,
			ANCHOR_HCENTER_TOP = 16 | 1,
			ANCHOR_LEFT_BASELINE = 4 | 64,
			ANCHOR_HCENTER_BASELINE = 1 | 64,
			ANCHOR_LEFT_TOP = 20,
			ANCHOR_CUSTOM_85 = 85,
			KEY_BIT_1 = 1 << 0, KEY_BIT_2 = 1 << 1, KEY_BIT_4 = 1 << 2, KEY_BIT_8 = 1 << 3, KEY_BIT_16 = 1 << 4, KEY_BIT_32 = 1 << 5, KEY_BIT_64 = 1 << 6, KEY_BIT_128 = 1 << 7, KEY_BIT_256 = 1 << 8, KEY_BIT_512 = 1 << 9, EFFECT_PLAIN = 0, EFFECT_SHADOW = 1, EFFECT_OUTLINE = 2, EFFECT_GRADIENT_X = 3, EFFECT_GRADIENT_Y = 4, MODE_FLAG_1 = 1, BUTTON_WIDTH = 50, BUTTON_HEIGHT = 30, REPEAT_THRESHOLD = 10;
	/**
	 * lockInput and leaving the pause state both set inputLockUntil this far ahead, and select-key
	 * checks return false until it passes.
	 */
	public static final long TIMEOUT_MS = 230L, INPUT_LOCK_MS = 1000L;
	/**
	 * The pointer handlers pass 6 and 7 to keyPressed, and keyCodeToMask maps them to KEY_BIT_4096
	 * and KEY_BIT_8192.
	 */
	private static final int KEY_SLOT_1 = 1, KEY_SLOT_2 = 2, KEY_SLOT_3 = 3, KEY_SLOT_4 = 4, KEY_SLOT_5 = 5, KEY_CODE_LEFT_SOFT = 6, KEY_CODE_RIGHT_SOFT = 7, STEP_COUNT = 5;
	private static final int SLOT_COUNT = 14;
	public static final Font font = Font.getFont(0, 0, 8), largeFont = Font.getFont(0, 0, 16);
	/**
	 * keyState holds the bits of keys currently down. keyPressed sets them, and keyReleased or
	 * clearReleasedKeys clears them.
	 */
	public static int keyState, cursorX = 0, leftButtonX, rightButtonX, buttonY, charWidth;
	public static long zeroLong;
	public static GameScreenCanvas instance;
	public static int[] slotValues = new int[SLOT_COUNT];
	public static boolean[] slotActive = new boolean[SLOT_COUNT];
	public static int[] slotTimers = new int[SLOT_COUNT];
	public static byte ANCHOR_TOP_LEFT = 20, ANCHOR_TOP_RIGHT = 24, ANCHOR_BOTTOM_LEFT = 36, ANCHOR_LEFT_CENTER = 6, ANCHOR_BOTTOM_RIGHT = 40, ANCHOR_RIGHT_CENTER = 10, ANCHOR_CENTER = 3, ANCHOR_TOP_CENTER = 17, ANCHOR_BOTTOM_CENTER = 33;
	/**
	 * Until initFontMetrics measures the real font, these defaults describe ink on rows 0 to 11,
	 * so lineHeight is 12.
	 */
	public static int screenSize = 0, lineHeight = 11 - 0 + 1, inkBottom = 11, inkTop = 0;
	/**
	 * keyPressedEdge holds bits that were up at one updateKeyEdges call and down at the next.
	 * keyReleasedPending holds releases of keys that no frame has yet seen pressed.
	 */
	private static int frameCount = 0, keyPressedEdge = 0, prevKeyState = 0, keyReleasedPending = 0;
	public static long inputLockUntil = 0;
	public static int shakeOffset = 0, shakeFrames = 0, repeatCount = 0;
	/**
	 * hideNotify sets paused, and only the KEY_BIT_8192 key clears it. suppressPaint keeps paint
	 * from drawing the pause screen.
	 */
	public static boolean connecting = false, widthTooSmall = false, paused = false, suppressPaint = false, pointerHeld = false;
	/**
	 * The saved clip is one level deep: a second saveAndClipRect before restoreClip overwrites the
	 * first.
	 */
	public static int savedClipX, savedClipY, savedClipWidth, savedClipHeight, highlightPixel, backgroundPixel;
	public static int fontHeight;
	static {
		// The display is set up from the MIDlet before its alpha-level count is read.
		Display.initialize(GameMIDlet.instance);
		isHighDensity = Display.getAlphaLevelCount() > 2;
		// Starts as the small font's width for one fixed character. initFontMetrics overwrites it
		// later.
		charWidth = font.charWidth('\u54c8');
	}
	/**
	 * True while any bit of mask is held down.
	 */
	public static boolean isKeyHeld(final int mask) {
		return (keyState & mask) != 0;
	}
	/**
	 * True for any bit of mask that went down at the last updateKeyEdges. The input-lock check
	 * applies only when mask is exactly KEY_BIT_256.
	 */
	public static boolean isKeyJustPressed(final int mask) {
		return (mask != KEY_BIT_256 || System.currentTimeMillis() >= inputLockUntil) && (keyPressedEdge & mask) != 0;
	}
	/**
	 * Everything game code draws goes to offscreenCanvasBuffer through graphics. paint only copies
	 * that buffer to the screen.
	 */
	public GameScreenCanvas() {
		setFullScreenMode(true);
		screenSize = SCREEN_WIDTH;
		fontHeight = font.getHeight();
		offscreenCanvasBuffer = Image.createMutableImage(SCREEN_WIDTH, SCREEN_HEIGHT);
		graphics = offscreenCanvasBuffer.getGraphics();
		graphics.setFont(font);
		instance = this;
	}
	/**
	 * repeatCount is shared by every mask. The first call with the key held returns true. After
	 * that, calls keep counting (held or not) and return false, and from the twelfth call on they
	 * return true while the key is held: call 1 sets the count to 1, calls 2 to 11 raise it to 11,
	 * and call 12 sees 11 > 10. keyReleased and resetKeyState set the count back to 0.
	 */
	public static boolean isKeyRepeating(final int mask) {
		boolean result = false;
		if (repeatCount == 0) {
			if ((keyState & mask) != 0) {
				repeatCount++;
				result = true;
			}
		} else if (repeatCount > REPEAT_THRESHOLD) {
			if ((keyState & mask) != 0) {
				result = true;
			}
		} else {
			repeatCount++;
		}
		return result;
	}
	/**
	 * Drops bitmap 0 and every cached effect image, so later renders rebuild them. glyphPixels
	 * reloads a missing bitmap when it is next needed.
	 */
	public final void clearGlyphCache(final int imageId) {
		glyphBitmaps[0] = null;
		glyphCache.clear();
		GameUtil.sleepAfterGc(200);
	}
	/**
	 * Negative codes are folded to their absolute value, so -5 and 5 both give KEY_BIT_256.
	 * Several codes share a bit; for example 42 and 51 both give KEY_BIT_2. Unknown codes give 0,
	 * so keyPressed adds nothing for them.
	 */
	private static int keyCodeToMask(final int keyCode) {
		int mask = KEY_BIT_128;
		switch (keyCode < 0 ? -keyCode : keyCode) {
			case 35, 49, 114 -> {
				// keeps KEY_BIT_128
			}
			case 3, 52, 102 -> mask = KEY_BIT_64;
			case 42 -> mask = KEY_BIT_2;
			case 48, 109 -> mask = KEY_BIT_1024;
			case 1, 50, 116 -> mask = KEY_BIT_1;
			case 51, 121 -> mask = KEY_BIT_2;
			case 5, 53, 103 -> mask = KEY_BIT_256;
			case 4, 54, 104 -> mask = KEY_BIT_4;
			case 55, 118 -> mask = KEY_BIT_32;
			case 2, 56, 98 -> mask = KEY_BIT_16;
			case 57, 110 -> mask = KEY_BIT_8;
			case 6 -> mask = KEY_BIT_4096;
			case 7 -> mask = KEY_BIT_8192;
			default -> mask = 0;
		}
		return mask;
	}
	private Image renderGlyphWithEffect(final int glyphIndex, final char character, int[] colors, final int effectType) {
		final StringBuffer stringBuilder = new StringBuffer();
		stringBuilder.append(glyphIndex);
		stringBuilder.append(character);
		stringBuilder.append(effectType);
		stringBuilder.append(100);
		for (int n = 0; n < colors.length; n++) {
			// Colours with a zero top byte are made opaque in the caller's own array before they
			// go into the key, so 0xFF0000 and 0xFFFF0000 produce the same cache entry.
			colors[n] = colors[n] >> 24 == 0 ? colors[n] | 0xFF000000 : colors[n];
			stringBuilder.append(colors[n]);
		}
		final String key = stringBuilder.toString();
		Image result;
		// The key joins font index, character, effect, the alpha value 100 and every colour, so
		// each distinct combination is rendered once and kept until clearGlyphCache runs.
		if (glyphCache.containsKey(key)) {
			result = (Image) glyphCache.get(key);
		} else {
			int outWidth = glyphWidths[glyphIndex];
			int outHeight = glyphHeights[glyphIndex];
			int[] pixels = null;
			switch (effectType) {
				case EFFECT_PLAIN:
					outWidth = glyphWidths[glyphIndex];
					outHeight = glyphHeights[glyphIndex];
					pixels = glyphPixels(glyphIndex, character, colors[0]);
					break;
				case EFFECT_SHADOW:
					// Each extra colour adds one pixel of offset. The loop draws the last colour
					// at (0,0) and colors[0] last, at (len-1, len-1). With two colours on an 8x8
					// glyph the image is 9x9: colors[1] sits at (0,0) and colors[0] at (1,1).
					outWidth += colors.length - 1;
					outHeight += colors.length - 1;
					pixels = new int[outWidth * outHeight];
					final int[][] layers = new int[colors.length][];
					for (int n = 0; n < layers.length; n++) {
						layers[n] = glyphPixels(glyphIndex, character, colors[n]);
					}
					for (int n = 0; n < layers.length; n++) {
						GameUtil.copyPixels(pixels, outWidth, layers[layers.length - n - 1], glyphWidths[glyphIndex], n, n, true);
					}
					break;
				case EFFECT_OUTLINE:
					// Colour n is stamped over a (2n+1)-pixel square starting at shift len-n-1,
					// outer colours first. With two colours on an 8-wide glyph the image is 10
					// wide: colors[1] is stamped 3x3 from (0,0) and colors[0] once at (1,1).
					outWidth += (colors.length - 1) * 2;
					outHeight += (colors.length - 1) * 2;
					pixels = new int[outWidth * outHeight];
					for (int n = colors.length - 1; n >= 0; n--) {
						final int[] layer = glyphPixels(glyphIndex, character, colors[n]);
						final int shift = colors.length - n - 1;
						for (int y = 0; y < n * 2 + 1; y++) {
							for (int x = 0; x < n * 2 + 1; x++) {
								GameUtil.copyPixels(pixels, outWidth, layer, glyphWidths[glyphIndex], shift + x, shift + y, true);
							}
						}
					}
					break;
				case EFFECT_GRADIENT_X, EFFECT_GRADIENT_Y:
					final int[] glyphPixels = glyphPixels(glyphIndex, character, colors[colors.length - 1]);
					// With 3 or more colours, the last colour stamped 3x3 gives a 1 px outline and
					// adds 2 px to each side length. The fill is a gradient from colors[0] to
					// colors[1], across x for EFFECT_GRADIENT_X and across y for EFFECT_GRADIENT_Y, so at least 2
					// colours are required.
					outWidth += colors.length >= 3 ? 2 : 0;
					outHeight += colors.length >= 3 ? 2 : 0;
					pixels = new int[outWidth * outHeight];
					int offset = 0;
					if (colors.length >= 3) {
						offset = 1;
						for (int r = 0; r < 3; r++) {
							for (int c = 0; c < 3; c++) {
								GameUtil.copyPixels(pixels, outWidth, glyphPixels, glyphWidths[glyphIndex], c, r, true);
							}
						}
					}
					// Only inked pixels are recoloured, each by its position along x or y. With an
					// outline the fill is placed at offset 1, centred on the 3x3 stamp.
					for (int x = 0; x < glyphWidths[glyphIndex]; x++) {
						for (int y = 0; y < glyphHeights[glyphIndex]; y++) {
							final int k = glyphWidths[glyphIndex] * y + x;
							if (glyphPixels[k] != 0) {
								glyphPixels[k] = effectType == EFFECT_GRADIENT_X ? GameUtil.blendColor(x, glyphWidths[glyphIndex], colors[0], colors[1])
									: GameUtil.blendColor(y, glyphHeights[glyphIndex], colors[0], colors[1]);
							}
						}
					}
					GameUtil.copyPixels(pixels, outWidth, glyphPixels, glyphWidths[glyphIndex], offset, offset, true);
					break;
				default:
					break;
			}
			result = Game.applyAlpha(Image.createRGBImage(pixels, outWidth, outHeight, true), 100);
			glyphCache.put(key, result);
		}
		return result;
	}
	/**
	 * Draws a fixed two-character sample in red on a fresh 50x30 image and finds the top and
	 * bottom rows whose pixels differ from the blank image's first pixel. Ink outside that 50x30
	 * area is not measured. highlightPixel ends as the last differing pixel scanned.
	 */
	public static void initFontMetrics(Font font) {
		int top = 0;
		final int[] argbBuffer = new int[50 * 30];
		final Image testImg = Image.createMutableImage(50, 30);
		testImg.getRGB(argbBuffer, 0, 50, 0, 0, 50, 30);
		// Taken before drawing, so every later pixel is compared with a blank one. This relies on
		// a new mutable image having a uniform fill.
		int bg = backgroundPixel = argbBuffer[0];
		Graphics offG = testImg.getGraphics();
		offG.setFont(font);
		offG.setColor(0xFF0000);
		offG.drawString("\u9ad8\u5f6c", 0, 0, 0);
		testImg.getRGB(argbBuffer, 0, 50, 0, 0, 50, 30);
		int bottomRow = 0;
		int topRow = 30;
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 50; x++) {
				if (argbBuffer[y * 50 + x] != bg) {
					highlightPixel = argbBuffer[y * 50 + x];
					if (y < topRow) {
						topRow = y;
					}
					if (y > bottomRow) {
						bottomRow = y;
					}
				}
			}
		}
		// fall back to a fixed bottom row when no usable glyph rows were found
		if (topRow >= bottomRow) {
			// In this fallback top stays 0, so inkTop becomes 0 and lineHeight becomes 18.
			bottomRow = 17;
		} else {
			top = topRow;
		}
		inkTop = top;
		inkBottom = bottomRow;
		// Ink on rows 2 to 15 gives inkTop 2 and lineHeight 14. With no ink at all, inkTop is 0
		// and lineHeight is 18.
		lineHeight = bottomRow - inkTop + 1;
		charWidth = font.charWidth('\u9ad8');
	}
	public static int combineFlags(boolean mirrored, boolean flipped) {
		// Bit 1 holds mirrored and bit 0 holds flipped.
		return mirrored ? flipped ? 3 : 2 : flipped ? 1 : 0;
	}
	/**
	 * Edges are inclusive, so rectangles that only touch overlap: a ending at x 10 and b starting
	 * at x 10 return true.
	 */
	public static boolean rectsOverlap(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
		return ax1 <= bx2 && ax2 >= bx1 && ay1 <= by2 && ay2 >= by1;
	}
	public static void drawChar(Graphics g, char ch, int x, int y, int flags) {
		// The flag bits match the MIDP anchor values: 8 is right, 1 is horizontal centre, 32 is
		// bottom and 2 is vertical centre. Subtracting inkTop puts the first inked row at y; with
		// lineHeight 14 and inkTop 2, flag 2 moves y up by 9.
		if ((flags & 8) != 0) {
			x -= g.getFont().charWidth(ch);
		} else if ((flags & 1) != 0) {
			x -= g.getFont().charWidth(ch) >> 1;
		}
		y -= inkTop;
		if ((flags & 32) != 0) {
			y -= lineHeight;
		} else if ((flags & 2) != 0) {
			y -= lineHeight >> 1;
		}
		// Anchor offsets are already applied above, so the character is drawn with a top-left
		// anchor.
		g.drawChar(ch, x, y, ANCHOR_TOP_LEFT);
	}
	/**
	 * Setting the clip and then intersecting with the same rectangle leaves exactly that
	 * rectangle, replacing the old clip instead of narrowing it. Pair each call with restoreClip.
	 */
	public static void saveAndClipRect(Graphics g, int x, int y, int width, int height) {
		savedClipX = g.getClipX();
		savedClipY = g.getClipY();
		savedClipWidth = g.getClipWidth();
		savedClipHeight = g.getClipHeight();
		g.setClip(x, y, width, height);
		g.clipRect(x, y, width, height);
	}
	/**
	 * The outline is drawn at width-1 and height-1 so it covers the same width by height pixels
	 * that fillRect would.
	 */
	public static void drawRectOutline(Graphics g, int x, int y, int width, int height, boolean fill, int color) {
		g.setColor(color);
		if (fill) {
			g.fillRect(x, y, width, height);
		} else {
			g.drawRect(x, y, width - 1, height - 1);
		}
	}
	/**
	 * Uses the same anchor arithmetic as drawChar but with the whole string's width. Flag 1 on a
	 * 40 px string moves x left by 20.
	 */
	public static void drawString(Graphics g, String string, int x, int y, int flags) {
		if ((flags & 8) != 0) {
			x -= g.getFont().stringWidth(string);
		} else if ((flags & 1) != 0) {
			x -= g.getFont().stringWidth(string) >> 1;
		}
		y -= inkTop;
		if ((flags & 32) != 0) {
			y -= lineHeight;
		} else if ((flags & 2) != 0) {
			y -= lineHeight >> 1;
		}
		g.drawString(string, x, y, ANCHOR_TOP_LEFT);
	}
	public static boolean wasAnyKeyPressed() {
		// Covers all fourteen key bits. Because the mask is not exactly KEY_BIT_256, the input
		// lock is not checked here.
		return isKeyJustPressed(KEY_BIT_1 | KEY_BIT_2 | KEY_BIT_4 | KEY_BIT_8 | KEY_BIT_16 | KEY_BIT_32 | KEY_BIT_64 | KEY_BIT_128 | KEY_BIT_256 | KEY_BIT_512 | KEY_BIT_1024 | KEY_BIT_2048 | KEY_BIT_4096 | KEY_BIT_8192);
	}
	public static boolean wasBackKeyPressed() {
		return isKeyJustPressed(KEY_BIT_8192);
	}
	public static void lockInput() {
		inputLockUntil = System.currentTimeMillis() + INPUT_LOCK_MS;
	}
	public static boolean wasSelectPressed() {
		// Checks the lock itself for either key. With Game.altSoftKeys only KEY_BIT_4096 counts;
		// otherwise KEY_BIT_256 counts too.
		return System.currentTimeMillis() < inputLockUntil ? false : Game.altSoftKeys ? isKeyJustPressed(KEY_BIT_4096) : isKeyJustPressed(KEY_BIT_256 | KEY_BIT_4096);
	}
	public static boolean wasMenuKeyPressed() {
		return isKeyJustPressed(KEY_BIT_4096);
	}
	/**
	 * Clears held, edge and pending bits together, so nothing pressed before the call shows up as
	 * a new press afterwards.
	 */
	public static void resetKeyState() {
		frameCount = 0;
		keyState = 0;
		keyPressedEdge = 0;
		prevKeyState = 0;
		keyReleasedPending = 0;
		repeatCount = 0;
	}
	/**
	 * Run once per frame before the isKeyJustPressed checks. If the previous state was 0b01 and
	 * the current state is 0b11, the edge is 0b10.
	 */
	public static void updateKeyEdges() {
		keyPressedEdge = ~prevKeyState & keyState;
		prevKeyState = keyState;
		frameCount++;
	}
	/**
	 * Applies releases that keyReleased deferred. A key tapped between two frames stays in
	 * keyState until this runs, so updateKeyEdges still sees its press once.
	 */
	public static void clearReleasedKeys() {
		keyState &= ~keyReleasedPending;
		keyReleasedPending = 0;
	}
	public static void restoreClip(Graphics g) {
		g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
		g.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	}
	private static Hashtable glyphCache = new Hashtable();
	/**
	 * Starts at full width. paint refreshes it from getWidth while the narrow-screen message is
	 * showing.
	 */
	private int currentScreenWidth = SCREEN_WIDTH;
	int leftMargin = BUTTON_WIDTH;
	int topMargin = BUTTON_HEIGHT;
	int offsetX = 0;
	/**
	 * The limits are the screen size minus the margins: 310 across and 330 down at construction.
	 */
	int rightLimit = SCREEN_WIDTH - leftMargin;
	int bottomLimit = SCREEN_HEIGHT - topMargin;
	private Image offscreenCanvasBuffer;
	private Graphics graphics;
	public static int currentFontIndex = 0;
	/**
	 * Each colour is drawn one pixel further in, and only the last one is filled. Three colours on
	 * 20x20 give outlines of 20x20 and 18x18, then a 16x16 fill at offset 2.
	 */
	public final void drawNestedBorder(Graphics g, int baseX, int baseY, int width, int height, boolean fill, int[] colors) {
		for (int n = 0; n < colors.length; n++) {
			drawRectOutline(g, baseX + n, baseY + n, width - n * 2, height - n * 2, n == colors.length - 1, colors[n]);
		}
	}
	/**
	 * Draws the rings from the innermost colour outwards. Each ring's four edges stop one pixel
	 * short of the corners, and single pixels placed one step inward round those corners off. A
	 * ring whose colour value is exactly 1 is skipped. The interior, inset by colors.length, is
	 * then filled with the last colour.
	 */
	public final void drawStepBorder(Graphics g, int baseX, int baseY, int width, int height, int[] colors, boolean fill) {
		for (int n = colors.length - 1; n >= 0; n--) {
			if (colors[n] != 1) {
				int x = baseX + n;
				int y = baseY + n;
				int w = width - n * 2;
				int h = height - n * 2;
				g.setColor(colors[n]);
				g.drawLine(x + 1, y, x + w - 1 - 1, y);
				g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1 - 1);
				g.drawLine(x + w - 1 - 1, y + h - 1, x + 1, y + h - 1);
				g.drawLine(x, y + h - 1 - 1, x, y + 1);
				g.drawLine(x + 1, y + 1, x + 1, y + 1);
				g.drawLine(x + w - 1 - 1, y + 1, x + w - 1 - 1, y + 1);
				g.drawLine(x + 1, y + h - 1 - 1, x + 1, y + h - 1 - 1);
				g.drawLine(x + w - 1 - 1, y + h - 1 - 1, x + w - 1 - 1, y + h - 1 - 1);
			}
		}
		drawRectOutline(g, baseX + colors.length, baseY + colors.length, width - colors.length * 2, height - colors.length * 2, true, colors[colors.length - 1]);
	}
	public final void drawColoredString(Graphics g, String string, int x, int y, int anchor, int color) {
		g.setColor(color);
		drawString(g, string, x, y, anchor);
	}
	public final void drawOutlinedString(Graphics g, String string, int x, int y, int anchor, int[] colors) {
		drawStyledString(g, string, x, y, anchor, colors, false);
	}
	/**
	 * A null or empty string draws nothing. Otherwise flag selects bitmap outline text. Without
	 * flag, colors[2] (if present) is drawn along the edge of a 5x5 square of offsets, colors[1]
	 * at the eight neighbours when it differs from colors[0], and colors[0] last on top. At least
	 * two colours are needed.
	 */
	public final void drawStyledString(Graphics g, String string, int x, int y, int anchor, int[] colors, boolean flag) {
		if (string != null && string.length() > 0) {
			if (flag) {
				drawEdgedText(g, string, x, y, anchor, colors);
			} else {
				if (colors.length >= 3) {
					g.setColor(colors[2]);
					for (int offset = -2; offset <= 2; offset++) {
						drawString(g, string, x + offset, y - 2, anchor);
						drawString(g, string, x + offset, y + 2, anchor);
						drawString(g, string, x - 2, y + offset, anchor);
						drawString(g, string, x + 2, y + offset, anchor);
					}
				}
				if (colors[0] != colors[1]) {
					g.setColor(colors[1]);
					drawString(g, string, x + 1, y, anchor);
					drawString(g, string, x - 1, y, anchor);
					drawString(g, string, x, y + 1, anchor);
					drawString(g, string, x, y - 1, anchor);
					drawString(g, string, x - 1, y - 1, anchor);
					drawString(g, string, x + 1, y - 1, anchor);
					drawString(g, string, x - 1, y + 1, anchor);
					drawString(g, string, x + 1, y + 1, anchor);
				}
				g.setColor(colors[0]);
				drawString(g, string, x, y, anchor);
			}
		}
	}
	/**
	 * Indexed by font number and filled by loadFontData.
	 */
	public int[] glyphWidths;
	public int[] glyphHeights;
	private byte[][] glyphBitmaps;
	/**
	 * Draws onto the off-screen buffer, whatever Graphics other helpers were given.
	 */
	public final void drawImage(final Image image, final int transform, final int x, final int y, final int anchor) {
		drawImageRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
	}
	/**
	 * Shortens the region so it does not run past the image's right or bottom edge. A 100-wide
	 * image with srcX 90 and width 20 gives width 10. Negative origins are passed through
	 * unchanged.
	 */
	public final void drawImageRegion(final Image image, final int srcX, final int srcY, final int srcWidth, final int srcHeight, final int transform, final int destX, final int destY, final int anchor) {
		final int clampedWidth = srcX + srcWidth > image.getWidth() ? image.getWidth() - srcX : srcWidth;
		final int clampedHeight = srcY + srcHeight > image.getHeight() ? image.getHeight() - srcY : srcHeight;
		graphics.drawImageRegion(image, srcX, srcY, clampedWidth, clampedHeight, transform, destX, destY, anchor);
	}
	private String[] fontCharacters;

	/**
	 * The resource holds a UTF header that is skipped, a font count, and then for each font its
	 * character string, width, height, bitmap length and bitmap bytes. All arrays are reallocated
	 * on each call, so only the fonts listed in fontIndexes keep a bitmap and the others are
	 * skipped. An IOException leaves whatever was read so far.
	 */
	public final void loadFontData(int[] fontIndexes) {
		try {
			DataInputStream dis = new DataInputStream(MIDPHelper.openResource("/ui.x6f"));
			dis.readUTF();
			int len = dis.readInt();
			fontCharacters = new String[len];
			glyphWidths = new int[len];
			glyphHeights = new int[len];
			glyphBitmaps = new byte[len][];
			for (int i = 0; i < len; i++) {
				fontCharacters[i] = dis.readUTF();
				glyphWidths[i] = dis.readInt();
				glyphHeights[i] = dis.readInt();
				int bitmapSize = dis.readInt();
				if ((glyphBitmaps[i] == null || glyphBitmaps.length == 0) && GameUtil.containsInt(i, fontIndexes)) {
					glyphBitmaps[i] = new byte[bitmapSize];
					dis.readFully(glyphBitmaps[i]);
				} else {
					dis.skipBytes(bitmapSize);
				}
			}
			dis.close();
		} catch (IOException e) {
		}
	}

	/**
	 * A bitmap uses one bit per pixel, with the lowest bit leftmost and each row padded to whole
	 * bytes, and each character takes rowBytes*height bytes. For a 10x12 font rowBytes is 2,
	 * character 3 starts at byte 3*2*12 = 72, and pixel x 9 is bit 1 of byte y*2+1. Clear bits
	 * become 0, which is fully transparent.
	 */
	private int[] glyphPixels(final int glyphIndex, final char character, final int color) {
		if (glyphBitmaps[glyphIndex] == null || glyphBitmaps[glyphIndex].length == 0) {
			loadFontData(new int[]{glyphIndex});
		}
		int[] result;
		final int width = glyphWidths[glyphIndex];
		final int height = glyphHeights[glyphIndex];
		final int rowBytes = width / 8 + (width % 8 == 0 ? 0 : 1);
		// fontCharacters[glyphIndex] lists the characters the font holds, in bitmap order. A character
		// not in it yields a blank glyph of the font's size.
		final int characterIndex = fontCharacters[glyphIndex].indexOf(character);
		if (characterIndex < 0) {
			result = new int[width * height];
		} else {
			final byte[] glyphData = new byte[rowBytes * height];
			for (int n = 0; n < glyphData.length; n++) {
				glyphData[n] = glyphBitmaps[glyphIndex][characterIndex * rowBytes * height + n];
			}
			result = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					result[y * width + x] = (glyphData[y * rowBytes + x / 8] & 1 << x % 8) == 0 ? 0 : color;
				}
			}
		}
		return result;
	}
	/**
	 * Draws straight onto the off-screen buffer, with the scan length equal to width.
	 */
	public final void drawPixelBlock(final int[] pixelData, final int x, final int y, final int width, final int height, final boolean transparency) {
		graphics.drawRGB(pixelData, 0, width, x, y, width, height, transparency);
	}
	/**
	 * Uses the current font and g's current colour. Glyphs advance width+1, so three 8 px glyphs
	 * span 26 px and start 13 px left of x.
	 */
	public final void drawCenteredText(final Graphics g, final String text, final int x, final int y, final int color) {
		final int charSpacing = glyphWidths[currentFontIndex] + 1;
		final int textWidth = text.length() * charSpacing - 1;
		final int textHeight = glyphHeights[currentFontIndex];
		final int startX = x - (textWidth >> 1);
		final int startY = y - (textHeight >> 1);
		for (int n = 0; n < text.length(); n++) {
			final char character = text.charAt(n);
			g.drawImage(renderGlyphWithEffect(currentFontIndex, character, new int[]{g.getColor()}, EFFECT_PLAIN), startX + n * charSpacing, startY, 0);
		}
	}
	public final void drawEdgedText(final Graphics g, final String text, final int x, final int y, final int anchor, final int[] colors) {
		final int fontIdx = currentFontIndex;
		// This is one pixel wider than the EFFECT_OUTLINE glyph image, which is width+2*(len-1). Width 8
		// with 2 colours gives 10 px images placed 11 px apart.
		final int charAdvance = glyphWidths[fontIdx] + colors.length * 2 - 1;
		final int lineH = glyphHeights[fontIdx] + colors.length * 2 - 1;
		// Anchor bit 1 centres the run of glyphs on x and bit 8 ends it at x. Bits 2 and 32 do the
		// same vertically.
		final int offX = (anchor & 1) != 0 ? -(text.length() * charAdvance >> 1)
				: (anchor & 8) != 0 ? -(text.length() * charAdvance) : 0;
		final int offY = (anchor & 2) != 0 ? -(lineH >> 1)
				: (anchor & 32) != 0 ? -lineH : 0;
		for (int i = 0; i < text.length(); i++) {
			g.drawImage(renderGlyphWithEffect(fontIdx, text.charAt(i), colors, EFFECT_OUTLINE),
					x + offX + i * charAdvance, y + offY, 0);
		}
	}
	/**
	 * One saved set only: calling saveLayout twice before restoreLayout loses the first state.
	 */
	int savedOffsetX, savedRightLimit, savedBottomLimit, savedLeftMargin, savedTopMargin;
	/**
	 * Must be paired with restoreLayout. The replacement limits are fixed: rightLimit becomes
	 * 370-52+1 = 319.
	 */
	public final void saveLayout() {
		savedOffsetX = offsetX;
		savedRightLimit = rightLimit;
		savedBottomLimit = bottomLimit;
		savedLeftMargin = leftMargin;
		savedTopMargin = topMargin;
		leftMargin = 52;
		topMargin = 37;
		offsetX = -11;
		rightLimit = 370 - leftMargin + 1;
		bottomLimit = 334;
	}
	public final void restoreLayout() {
		leftMargin = savedLeftMargin;
		topMargin = savedTopMargin;
		offsetX = savedOffsetX;
		rightLimit = savedRightLimit;
		bottomLimit = savedBottomLimit;
	}
	public final Graphics getGraphics() {
		return graphics;
	}
	/**
	 * serviceRepaints waits until the pending paint has run, so the buffer is on screen when flush
	 * returns.
	 */
	public final void flush() {
		repaint();
		serviceRepaints();
	}
	@Override
	protected final void hideNotify() {
		// The guard stops repeated hide events from stopping sound again. repaint brings up the
		// pause screen.
		if (!paused) {
			paused = true;
			GameUtil.stopSound();
			repaint();
		}
	}
	@Override
	protected final void keyPressed(int keyCode) {
		final int mask = keyCodeToMask(keyCode);
		keyState |= mask;
		if (paused) {
			if (mask != KEY_BIT_4096 && mask == KEY_BIT_8192) {
				paused = false;
				if (GameUtil.soundEnabled) {
					GameUtil.playMusicWithVolume(GameUtil.currentSoundId, GameUtil.loopFlag);
					GameUtil.setVolume(GameMenus.settings[0] * 16);
				}
				inputLockUntil = System.currentTimeMillis() + INPUT_LOCK_MS;
			}
			resetKeyState();
		}
	}
	@Override
	protected final void keyReleased(int keyCode) {
		final int mask = keyCodeToMask(keyCode);
		if ((prevKeyState & mask) != 0) {
			keyState = ~mask & keyState;
			repeatCount = 0;
		} else {
			keyReleasedPending |= mask;
		}
	}
	@Override
	public final void paint(Graphics canvasGraphics) {
		if (paused && !suppressPaint) {
			canvasGraphics.setFont(font);
			canvasGraphics.setColor(0x000000);
			canvasGraphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			canvasGraphics.setColor(0xFFFFFF);
			if (connecting) {
				canvasGraphics.drawString("\u6b63\u5728\u8fde\u63a5...", SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, ANCHOR_TOP_CENTER);
			} else {
				canvasGraphics.drawString("\u70b9\u51fb\u5c4f\u5e55\u53f3\u4e0b\u89d2\u8fd4\u56de\u6e38\u620f", SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, ANCHOR_TOP_CENTER);
				canvasGraphics.drawString("\u8fd4\u56de\u6e38\u620f", SCREEN_WIDTH, SCREEN_HEIGHT - 26, ANCHOR_TOP_RIGHT);
			}
		} else if (widthTooSmall || currentScreenWidth < SCREEN_WIDTH) {
			canvasGraphics.setColor(0x000000);
			canvasGraphics.fillRect(0, 0, SCREEN_WIDTH + 220, SCREEN_HEIGHT);
			canvasGraphics.setColor(0xFFFFFF);
			canvasGraphics.drawString("\u5c06\u5c4f\u5e55\u7ad6\u7f6e", currentScreenWidth / 2, SCREEN_HEIGHT / 2 + 30, ANCHOR_HCENTER_TOP);
			currentScreenWidth = getWidth();
			widthTooSmall = currentScreenWidth < SCREEN_WIDTH;
		} else if (shakeFrames > 0) {
			shakeFrames--;
			shakeOffset = (shakeFrames & 1) == 0 ? 3 : -3;
			canvasGraphics.drawImage(offscreenCanvasBuffer, shakeOffset, 0, 0);
		} else {
			canvasGraphics.drawImage(offscreenCanvasBuffer, 0, 0, 0);
		}
	}
	@Override
	protected final void pointerPressed(int x, int y) {
		pointerHeld = true;
		if (GameUtil.pointInRect(x, y, leftButtonX, buttonY, leftButtonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT) || GameUtil.pointInRect(x, y, 0, 310, BUTTON_WIDTH, SCREEN_HEIGHT)) {
			keyPressed(KEY_CODE_LEFT_SOFT);
		} else if (GameUtil.pointInRect(x, y, rightButtonX, buttonY, rightButtonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT) || GameUtil.pointInRect(x, y, 310, 310, SCREEN_WIDTH, SCREEN_HEIGHT)) {
			keyPressed(KEY_CODE_RIGHT_SOFT);
		}
		resetKeyState();
	}
	@Override
	protected final void pointerReleased(int x, int y) {
		pointerHeld = false;
		resetKeyState();
		if (GameUtil.pointInRect(x, y, leftButtonX, buttonY, leftButtonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT) || GameUtil.pointInRect(x, y, 0, 310, BUTTON_WIDTH, SCREEN_HEIGHT)) {
			keyPressed(KEY_CODE_LEFT_SOFT);
		} else if (GameUtil.pointInRect(x, y, rightButtonX, buttonY, rightButtonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT) || GameUtil.pointInRect(x, y, 310, 310, SCREEN_WIDTH, SCREEN_HEIGHT)) {
			keyPressed(KEY_CODE_RIGHT_SOFT);
		} else if (GameUtil.pointInRect(x, y, 0, 0, BUTTON_WIDTH, 30)) {
			keyPressed(55);
		} else if (GameUtil.pointInRect(x, y, 310, 0, SCREEN_WIDTH, 30)) {
			keyPressed(57);
		}
	}
	@Override
	protected final void showNotify() {
		repaint();
	}
	@Override
	protected final void sizeChanged(int width, int height) {
	}
}
