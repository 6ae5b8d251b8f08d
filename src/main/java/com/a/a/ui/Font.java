/*
 * Immutable font descriptor made of face, style and size codes. getFont hands out one shared
 * instance per combination from a static cache, and text measuring is delegated to the device font
 * helper.
 */
package com.a.a.ui;

import java.util.Hashtable;

import org.meteoroid.plugin.device.MIDPDevice;

public final class Font {
	public static final int STYLE_PLAIN = 0x00;
	public static final int STYLE_BOLD = 0x01;
	public static final int STYLE_ITALIC = 0x02;
	public static final int STYLE_UNDERLINED = 0x04;

	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	public static final int FACE_SYSTEM = 0x00;
	public static final int FACE_MONOSPACE = 32;
	public static final int FACE_PROPORTIONAL = 64;

	public static final int FONT_STATIC_TEXT = 0x00;
	public static final int FONT_INPUT_TEXT = 0x01;

	private int style;
	private int face;
	private int size;

	/**
	 * The default font.
	 */
	private static final Font defaultFont = new Font(FACE_SYSTEM,
			STYLE_PLAIN, SIZE_MEDIUM);

	/**
	 * Keyed by style+size+face. With the declared constants, style spans 0–7, size adds 0, 8 or
	 * 16, and face adds 0, 32 or 64, so every combination sums to a different key. For example,
	 * bold, large and monospace give 1+16+32=49.
	 */
	private static final Hashtable<Integer, Font> fontCache = new Hashtable<Integer, Font>();

	/**
	 * The default application fonts.
	 */
	private static Font[] defaultFonts = new Font[] { defaultFont, defaultFont };

	private Font(int face, int style, int size) {
		this.face = face;
		this.style = style;
		this.size = size;
	}

	public static Font getDefaultFont() {
		return defaultFont;
	}

	/**
	 * The font is created and cached on the first request for a key, and later requests for that
	 * key return the same object.
	 */
	public static Font getFont(int face, int style, int size) {
		Integer tag = new Integer(style + size + face);
		Font font = fontCache.get(tag);
		if (font == null) {
			font = new Font(face, style, size);
			fontCache.put(tag, font);
		}
		return font;
	}

	public final int stringWidth(String str) {
		return MIDPDevice.FontHelper.stringWidth(this, str);
	}

	public final int charWidth(char ch) {
		return MIDPDevice.FontHelper.charWidth(this, ch);
	}

	public final int getFace() {
		return face;
	}

	public final int getHeight() {
		return MIDPDevice.FontHelper.getHeight(this);
	}

	public final int getSize() {
		return size;
	}

	public final int getStyle() {
		return style;
	}

	@Override
	public final int hashCode() {
		return style + size + face;
	}

}
