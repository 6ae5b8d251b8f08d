/*
 * Draws the game's menu screens on a 360×360 canvas: frames, panels, item grids, gauges,
 * image-based numbers, scrolling text, arrows and buttons. Every member is static, so state is
 * shared by all callers. alignPosition writes a top-left corner into drawX/drawY, and callers copy
 * it before the next aligning call. animFrame, the wrap* fields and textCursorX carry animation
 * from one frame to the next, so each moves one step per call. Whole screens such as
 * drawPackDetail or drawHeroStatus are built from primitives like drawLayeredBox,
 * drawChamferedRect, drawItemGrid and drawNumber. Clips opened with
 * GameScreenCanvas.saveAndClipRect are closed by restoreClip or resetClip.
 */
package unnamed;

import com.a.a.ui.Graphics;
import com.a.a.ui.Image;

/**
 * Has only static members, so any field change made while drawing one screen is seen by every
 * later screen.
 */
public final class MenuPainter {

	/** 游戏界面的下边距 */
	public static final int BOTTOM = 284;
	/** 游戏界面的高度 */
	public static final int HEIGHT = 208;

	/** 滚动文字缓存的原文 */
	public static String wrapText;
	/** 滚动文字按宽度切分后的各行 */
	public static String[] wrappedLines;

	/** 按职业索引的角色动画 */
	public static Actor[] heroAnimations;

	/** 半透明背景的像素块 */
	public static int[] overlayPixels;

	/** 游戏主界面的上边距 */
	public static final int TOP = 76;

	public static final int PADDING = 4;

	public static final int COLOR_LIGHT_GOLD = 16439205;
	public static final int COLOR_DARK_BROWN = 4529156;
	public static final int COLOR_SHADOW = -872415232;
	public static final int COLOR_BROWN_SOFT = 11765339;
	public static final int COLOR_CREAM = 16770660;

	/** 标签区域高度 */
	public static final byte TAB_HEIGHT = 22;
	/**
	 * drawMainFrame compares its tab argument with this value and draws ui_1311 instead of a strip
	 * of ui_108.
	 */
	public static final byte TAB_MALL = 7;
	/**
	 * Passed as the tab to drawMainFrame, this skips the ui_102 frame and the title, and the
	 * content border then reaches up to TOP.
	 */
	public static final byte NO_PANEL = -2;
	public static final byte NO_SELECTION = -1;
	public static final byte PAGE_TYPE_0 = 0;
	public static final byte PAGE_TYPE_1 = 1;
	public static final byte PAGE_TYPE_2 = 2;
	public static final byte PAGE_TYPE_3 = 3;
	public static final byte PAGE_TYPE_4 = 4;
	public static final byte PAGE_TYPE_5 = 5;
	public static final byte PAGE_TYPE_6 = 6;
	public static final byte PAGE_TYPE_7 = 7;

	public static final int MAX_VISIBLE_ROWS = 5;

	public static final byte ICON_NONE = -1;
	public static final byte ICON_KIND_0 = 0;
	public static final byte ICON_KIND_1 = 1;
	public static final byte ICON_KIND_2 = 2;
	public static final byte ICON_KIND_3 = 3;

	public static final int VISIBLE_ITEMS = 4;

	public static final byte BUTTON_KIND_0 = 0;
	public static final byte BUTTON_KIND_1 = 1;
	public static final byte BUTTON_KIND_2 = 2;

	public static final int LIST_PAGE_SIZE = 5;

	public static final byte CODE_4 = 4;
	public static final byte CODE_5 = 5;
	public static final byte CODE_6 = 6;
	public static final byte CODE_7 = 7;
	public static final byte CODE_8 = 8;
	public static final byte CODE_9 = 9;
	public static final byte CODE_10 = 10;
	public static final byte CODE_11 = 11;
	public static final byte CODE_12 = 12;
	public static final byte CODE_13 = 13;
	public static final byte CODE_14 = 14;
	public static final byte CODE_15 = 15;

	public static final int ANCHOR_EDGE = 24;

	public static final byte FLAG_0 = 0;
	public static final byte FLAG_1 = 1;

	public static final int ROW_GAP = 18;

	/**
	 * Read once when the class is initialised. If Game.canvas is assigned later, painter still
	 * holds the earlier value.
	 */
	public static GameScreenCanvas painter = Game.canvas;

	/** 游戏主界面的宽度 */
	public static final int WIDTH = Math.min(176, 360);
	/** 游戏主界面的左边距 */
	public static final int LEFT = (360 - MenuPainter.WIDTH) / 2;
	/** 游戏主界面的右边距 */
	public static final int RIGHT = MenuPainter.LEFT + MenuPainter.WIDTH;

	/** 当前高亮颜色 */
	public static int highlightColor = 16439205;

	/**
	 * Two-entry colour pairs like this one are handed to the painter's text routines.
	 * drawChoiceMenu and drawMainMenu swap this pair for SELECTED_COLORS on the selected row.
	 */
	public static final int[] LABEL_COLORS = {
	    15524267,
	    4262413
	};
	public static final int[] TITLE_COLORS = {
	    15524267,
	    10292736
	};
	public static final int[] BUTTON_COLORS = {
	    16777215,
	    4262413
	};
	public static final int[] NAME_COLORS = {
	    16179885,
	    4262413
	};
	public static final int[] HINT_COLORS = {
	    16179885,
	    10292736
	};
	public static final int[] CAPTION_COLORS = {
	    16510118,
	    4262413
	};
	public static final int[] SELECTED_COLORS = {
	    16777215,
	    155993
	};
	public static final int[] HEADER_COLORS = {
	    15524267,
	    10292736,
	    16774766
	};
	public static final int[] BAR_COLORS = {
	    16770660,
	    8071188
	};
	public static final int[] BOX_COLORS = {
	    12870915,
	    8071188
	};
	/**
	 * drawChoiceMenu passes these three layers to drawLayeredFrame, outermost first; the last
	 * entry also fills the interior.
	 */
	public static final int[] DIALOG_COLORS = {
	    8463107,
	    16770660,
	    11765339
	};
	/**
	 * drawTradeDialog draws its window from these layers with drawLayeredBox, which fills with the
	 * last entry.
	 */
	public static final int[] WINDOW_COLORS = {
	    8071188,
	    16770660,
	    11765339
	};
	/**
	 * drawMainMenu draws the outer step border of its panel with these colours.
	 */
	public static final int[] CARD_COLORS = {
	    12870915,
	    16770660,
	    8071188
	};
	/**
	 * drawMainMenu uses this row for the selected entry and CARD_COLORS_ALT for the others; only
	 * the middle entry differs.
	 */
	public static final int[] SELECTED_CARD_COLORS = {
	    12870915,
	    16770660,
	    1575178
	};
	public static final int[] CARD_COLORS_ALT = {
	    12870915,
	    8071188,
	    1575178
	};

	/** 底栏高度，至少容纳两行文字 */
	public static final int FOOTER_HEIGHT = GameScreenCanvas.font.getHeight() * 2 + 12 > 54 ? GameScreenCanvas.font.getHeight() * 2 + 12 : 49;

	/**
	 * Passed to the painter for the title-bar text in drawTitleBar and for the headings in
	 * drawPackDetail.
	 */
	public static final int[] TITLE_BAR_COLORS = {
	    16114093,
	    7281665
	};
	/** 标题栏宽度 */
	public static int titleWidth = 0;
	/** 标题栏高度 */
	public static int titleBarHeight = GameScreenCanvas.fontHeight + 4;
	/** 标题栏的 y 坐标 */
	public static int titleY = 360 - MenuPainter.FOOTER_HEIGHT - MenuPainter.titleBarHeight;
	/** 标签按钮的边框颜色 */
	public static int[] FRAME_COLORS = {
	    8463107,
	    16770660,
	    0
	};
	public static int menuOffset = 33;

	public static int textScrollA = 0;
	public static int textScrollB = 0;
	public static int textScrollC = 0;
	public static int textScrollD = 0;

	/** 滚动文字当前的起始行 */
	private static int wrapStart = 0;
	/** 滚动文字翻页前的停顿帧数 */
	private static int wrapPauseTicks = 0;
	/** 缓存对应的可见行数 */
	private static int wrapLinesKey = 0;
	/** 缓存对应的宽度 */
	private static int wrapWidthKey = 0;
	/** 滚动文字已上移的像素 */
	private static int wrapPixels = 0;

	/** 标签图标在 ui_108 中的行号 */
	public static final int[] TAB_ICON_ORDER = {0, 1, 5, 3, 6, 4};

	/** 主界面标签页标题字符串 */
	public static final String[] TAB_NAMES = {
	    "状态",
	    "装备",
	    "商店",
	    "任务",
	    "系统",
	    "行囊",
	    "典籍",
	    "商城"
	};

	/** 按钮标签字符串 */
	private static final String[] BUTTON_LABELS = {
	    "确认",
	    "取消",
	    "返回",
	    "发送",
	    "点播",
	    "技能",
	    "替换",
	    "卸下",
	    "查看",
	    "购买",
	    "出售",
	    "装备",
	    "选择",
	    "出阵",
	    "休息",
	    "挑战"
	};

	/** 滚动条轨道颜色 */
	private static final int[] SCROLL_TRACK_COLORS = {
	    8792576,
	    16056212,
	    2963510
	};

	/** 深色面板的边框颜色 */
	private static final int[] PANEL_COLORS = {
	    8463107,
	    16770660,
	    8071188
	};

	/** 物品格的底色 */
	private static int[] GLOSS_COLORS = {
	    526088,
	    1643800,
	    2498339
	};

	/**
	 * drawGradientBorder builds its moving gradient between these two colours.
	 */
	public static final int[] DIVIDER_COLORS = {
	    9174251,
	    2065797
	};

	/** alignPosition 计算出的左上角坐标 */
	public static int drawX = 0;
	/**
	 * Paired with drawX. Any later alignPosition call overwrites both, so read them right after
	 * the call.
	 */
	public static int drawY = 0;

	/** 进度条底槽的逐行颜色 */
	private static final int[] BAR_STRIPE_COLORS = {
	    16774765,
	    5511685,
	    5511685,
	    5511685,
	    5511685,
	    11571274
	};

	/** 进度条填充的逐行颜色（0=血, 1=精, 2=怒） */
	private static final int[][] GAUGE_COLORS = {
	    {
	        12332062,
	        12332062,
	        10227200,
	        10227200
	    },
	    {
	        1618369,
	        1618369,
	        36252,
	        228232
	    },
	    {
	        7680713,
	        7680713,
	        5708199,
	        3677019
	    }
	};

	/** 选中物品名的滚动位置 */
	public static int textCursorX = 0;

	/** 选中物品名每帧滚动的像素 */
	public static int TEXT_SCROLL_STEP = 2;

	/**
	 * Two-layer colours for the small value boxes: the outer band comes first and the second entry
	 * fills the inside.
	 */
	public static final int[] SLIDER_COLORS = {
	    12870915,
	    11765339
	};

	/** 箭头动画帧 */
	private static int animFrame = 0;

	public static int COLOR_GREY = 6560544;

	/**
	 * Public and mutable. drawHeroLevel reads it to place its label row, so changing it moves that
	 * row.
	 */
	public static int ROW_SIZE = 18;

	/**
	 * A single band, so drawBorderedBox draws only one chamfered outline around its fill.
	 */
	public static int[] ACCENT_COLORS = {12870915};

	/** 信息框的底色 */
	public static int infoBoxFillColor = 1575178;

	/**
	 * Used by drawOutlinedBox through drawLayeredFrame, which fills the inside with the third
	 * entry.
	 */
	static final int[] PANEL_BORDER_COLORS = {
	    8463107,
	    16770660,
	    1575178
	};

	/**
	 * The 143×28 rows in drawPackList are drawn with these: a border band and a fill.
	 */
	private static final int[] CARD_ACCENT_COLORS = {
	    12870915,
	    1575178
	};

	/**
	 * Built once when the class is initialised and shared by drawActionWheel, which changes its
	 * posX/posY on every call.
	 */
	static final Actor actionAnimator = new Actor("/a_zhuanzhuan", 0, true);

	/**
	 * drawAnimatedSprite and drawBandedPanel draw their edge bands with these, outermost first.
	 */
	public static final int[] SHADOW_COLORS = {
	    8463107,
	    16770660
	};

	/** 开关选项的文字颜色 */
	private static final int[] TOGGLE_COLORS = {
	    15466403,
	    10777600
	};

	/**
	 * 按锚点把 (x, y) 换算成左上角，结果存入 drawX / drawY
	 *
	 * @param align 锚点（8=右, 1=水平居中, 32=下, 2=垂直居中）
	 */
	private static void alignPosition(int x, int y, int width, int height, int align) {
		// Bit 8 takes priority over bit 1; with neither bit set, x is already the left edge.
		// Example: x=180, width 30, align 33 (bits 32 and 1) gives x=165.
		if((align & 8) != 0) {
			x -= width;
		} else if((align & 1) != 0) {
			// The shift floors the half width, so an odd width of 11 moves x left by 5.
			x -= width >> 1;
		}

		// Bit 32 takes priority over bit 2, in the same way as the horizontal test. Continuing the
		// example, y=360 and height 30 give y=330.
		if((align & 32) != 0) {
			y -= height;
		} else if((align & 2) != 0) {
			y -= height >> 1;
		}

		// The result goes into shared statics instead of being returned, so each caller copies
		// drawX/drawY before it draws anything else that aligns.
		drawX = x;
		drawY = y;
	}

	/**
	 * 绘制左右两个小箭头
	 */
	private static void drawArrowPair(int unused, int x, int y, int width, int align, boolean left, boolean right) {
		// The first parameter is never read. The box is width × 11; for example x=180, width 60
		// and align 17 (bits 16 and 1) give a left edge of 150 and a top of y.
		alignPosition(x, y, width, 11, align);
		x = drawX;
		y = drawY;
		Image arrows = Game.loadImage("/ui_080.png");

		if(left) {
			// One ui_080 image serves both arrows; only the combineFlags argument differs. During
			// frames 3–5 of the six-step cycle the left arrow moves one pixel right.
			painter.drawImage(arrows, GameScreenCanvas.combineFlags(true, false), (animFrame < 3 ? 0 : 1) + x, y, GameScreenCanvas.ANCHOR_TOP_LEFT);
		}

		if(right) {
			// The right arrow is anchored at the box's right end and moves one pixel left during
			// frames 3–5. With the example box it sits at x=210.
			painter.drawImage(arrows, GameScreenCanvas.combineFlags(false, false), x + width - (animFrame < 3 ? 0 : 1), y, 24);
		}

		// This counter is shared with drawScrollArrows, which wraps it at 10. A value of 8 left by
		// that method becomes 9 % 6 = 3 here, so the cycles mix if both are drawn in one frame.
		animFrame = ++animFrame % 6;
	}

	/**
	 * 在屏幕底部中央绘制上下左右滚动箭头
	 */
	public static void drawScrollArrows(int unusedX, int unusedY, int unusedWidth, int unusedHeight, int unusedAlign, boolean up, boolean down, boolean left, boolean right) {
		// The position arguments are all ignored. The 30×30 arrow box is always bottom-centred at
		// (180, 360), which puts its top-left corner at (165, 330).
		alignPosition(180, 360, 30, 30, 33);
		int x = drawX;
		int y = drawY;
		Image horizontal = Game.loadImage("/ui_080.png");
		Image vertical = Game.loadImage("/ui_081.png");
		// Both images are placed with the horizontal image's dimensions, so ui_081 should match
		// its size for the arrows to sit centred.
		int width = horizontal.getWidth();
		int height = horizontal.getHeight();

		int offset;
		// During the second half of the ten-step cycle (animFrame 5–9) each arrow moves one pixel
		// outward.
		if(animFrame < 5) {
			offset = 0;
		} else {
			offset = 1;
		}

		if(up) {
			// Centred across the 30-pixel box. With an 8-pixel image the arrow's x would be 165 +
			// 11 = 176.
			int arrowX = x + (30 - height) / 2;
			// Raising the up arrow by the offset makes it pulse away from the centre.
			painter.drawImage(vertical, GameScreenCanvas.combineFlags(false, false), arrowX, y - offset, 20);
		}

		if(down) {
			int arrowX = x + (30 - height) / 2;
			// Flipped vertically and placed against the bottom of the box, then moved down by the
			// offset.
			painter.drawImage(vertical, GameScreenCanvas.combineFlags(false, true), arrowX, y + 30 - width + offset, 20);
		}

		if(left) {
			int arrowY = y + (30 - height) / 2;
			// Mirrored and moved left by the offset, at the same height as the right arrow.
			painter.drawImage(horizontal, GameScreenCanvas.combineFlags(true, false), x - offset, arrowY, 20);
		}

		if(right) {
			int arrowY = y + (30 - height) / 2;
			// Placed against the right side of the box and moved right by the offset.
			painter.drawImage(horizontal, GameScreenCanvas.combineFlags(false, false), x + 30 - width + offset, arrowY, 20);
		}

		// Wraps at 10, unlike drawArrowPair's 6, because both share animFrame.
		animFrame = ++animFrame % 10;
	}

	/**
	 * 绘制主界面底部两侧的按钮
	 */
	public static void drawBottomBar(Graphics g, byte leftKind, byte rightKind) {
		// The buttons sit on the frame's bottom edge (y 284) across the frame width, from LEFT 92
		// to RIGHT 268.
		drawSplitPanel(g, leftKind, rightKind, LEFT, BOTTOM, WIDTH);
	}

	/**
	 * 绘制主界面框架（标签标题 + 边框 + 底部按钮）
	 *
	 * @param tab 标签页（-2=无框头, -1=无标题, 7=ui_1311）
	 */
	public static void drawMainFrame(Graphics g, byte tab, byte leftKind, byte rightKind) {
		// NO_PANEL (-2) skips the ui_102 frame and the title, -1 draws the frame without a title,
		// 0–6 draw a strip of ui_108 and TAB_MALL draws ui_1311.
		if(tab != NO_PANEL) {
			Image frame = Game.loadImage("/ui_102.png");
			// The same frame image is drawn once from the left edge and once mirrored against
			// RIGHT, so one asset covers both halves.
			painter.drawImage(frame, GameScreenCanvas.combineFlags(false, false), LEFT, TOP, GameScreenCanvas.ANCHOR_TOP_LEFT);
			painter.drawImage(frame, GameScreenCanvas.combineFlags(true, false), RIGHT, TOP, GameScreenCanvas.ANCHOR_TOP_RIGHT);

			if(tab >= 0) {
				// LEFT 92 plus half of WIDTH 176 gives 180, the centre of the screen.
				int centerX = LEFT + (WIDTH >> 1);

				if(tab != TAB_MALL) {
					Image titles = Game.loadImage("/ui_108.png");
					// ui_108 is read as seven equal strips and tab picks one. For a 140-pixel-high
					// sheet, tab 3 reads rows 60 to 79. The product is formed before dividing by
					// 7, so rounding does not add up across strips.
					painter.drawImageRegion(titles, 0, titles.getHeight() * tab / 7, titles.getWidth(), titles.getHeight() / 7, GameScreenCanvas.combineFlags(false, false), centerX, 87, 3);
				} else {
					Image title = Game.loadImage("/ui_1311.png");
					painter.drawImage(title, GameScreenCanvas.combineFlags(false, false), centerX, 87, GameScreenCanvas.ANCHOR_CENTER);
				}
			}
		}

		// Every value except -2 and lower keeps the 22-pixel tab band above the content border.
		boolean hasTabs = tab >= -1;

		// With tabs the border spans y 98 to 284 (height 185); without them it starts at TOP 76
		// with height 207.
		int top = (hasTabs ? TAB_HEIGHT : 0) + TOP;
		int height = HEIGHT - (hasTabs ? TAB_HEIGHT : 0) - 1;
		// The interior is filled first and the outlines are drawn over it. The two chamfered
		// passes (inset 2, then 1) make the corners two pixels thick.
		GameScreenCanvas.drawRectOutline(g, LEFT, top, WIDTH, height + 1, true, 11765339);
		g.setColor(16770660);
		g.drawRect(LEFT + 1, top, WIDTH - 3, height - 1);
		// These chamfered outlines share the fill rectangle's top-left corner, so they sit on the
		// edge of the fill.
		drawChamferedRect(g, 16770660, 2, LEFT + 1, top, WIDTH - 2, height);
		drawChamferedRect(g, 16770660, 1, LEFT + 1, top, WIDTH - 2, height);
		// The bottom bar is drawn for every tab value, NO_PANEL included.
		drawBottomBar(g, leftKind, rightKind);
	}

	/**
	 * 绘制左右两个按钮并记录按钮的触摸区域
	 */
	private static void drawSplitPanel(Graphics g, byte leftKind, byte rightKind, int x, int y, int width) {
		// Touch areas are written to GameScreenCanvas before drawing, so they always describe the
		// last bar drawn. For drawBottomBar they are left 92, right 218 and button y 254.
		GameScreenCanvas.leftButtonX = x;
		GameScreenCanvas.rightButtonX = x + width - 50;
		GameScreenCanvas.buttonY = y - 30;
		// Align 36 (bits 32 and 4): alignPosition treats x as the left edge and y as the bottom.
		// From drawBottomBar the left button's top-left is (92, 269).
		drawOptionButton(g, leftKind, x, y, 36);
		// Align 40 (bits 32 and 8) puts the button's right edge on x + width. From drawBottomBar
		// its top-left is (268 − 29, 269) = (239, 269).
		drawOptionButton(g, rightKind, x + width, y, 40);
	}

	/**
	 * 绘制单个选项按钮（底图 + 标签）
	 *
	 * @param kind 按钮类型（BUTTON_LABELS 的索引，负数不绘制）
	 */
	public static void drawOptionButton(Graphics g, byte kind, int x, int y, int align) {
		// kind indexes BUTTON_LABELS (0–15). Negative values draw nothing, which lets
		// drawFullWidthBar leave out the left button.
		if(kind >= 0) {
			// Every button is 29×15 no matter how long its label is.
			alignPosition(x, y, 29, 15, align);
			x = drawX;
			y = drawY;
			Image button = Game.loadImage("/ui_118.png");
			painter.drawImage(button, GameScreenCanvas.combineFlags(false, false), x, y, GameScreenCanvas.ANCHOR_TOP_LEFT);
			// The label is centred at (x+15, y+8), one pixel right of and below the 29×15 box's
			// own centre of (14, 7).
			painter.drawEdgedText(g, BUTTON_LABELS[kind], x + 14 + 1, y + 7 + 1, 3, BUTTON_COLORS);
		}
	}

	/**
	 * 绘制进度条
	 *
	 * @param colorIdx GAUGE_COLORS 索引（0=血, 1=精, 2=怒）
	 */
	public static void drawProgressBar(Graphics g, byte colorIdx, int value, int max, int x, int y, int width, int align) {
		// The bar is 7 pixels high, and align positions it the same way as elsewhere, through
		// alignPosition.
		alignPosition(x, y, width, 7, align);
		x = drawX;
		y = drawY;
		// The fill spans the inner width − 2 pixels in proportion to value/max. Example: width 45
		// with hp 30 of 120 gives 43 × 30 / 120 = 10 pixels. Multiplying first keeps the integer
		// result from collapsing to 0.
		int fillWidth = width - 2;
		// A zero max would divide by zero, so the fill is set to one pixel.
		if(max == 0) {
			fillWidth = 1;
		} else {
			fillWidth = fillWidth * value / max;
		}

		// Six rows, one colour each, draw the trough across the whole width, from y to y+5.
		for(int i = 0; i < BAR_STRIPE_COLORS.length; ++i) {
			drawHLine(g, x, y + i, width, BAR_STRIPE_COLORS[i]);
		}

		// The same cap image closes both ends; the right one is mirrored and anchored at x +
		// width.
		Image barCap = Game.loadImage("/ui_44.png");
		painter.drawImage(barCap, 0, x, y, GameScreenCanvas.ANCHOR_TOP_LEFT);
		painter.drawImage(barCap, GameScreenCanvas.combineFlags(true, false), x + width, y, 24);

		// A value of 0 gives no fill. The fill is four rows inset one pixel on every side,
		// coloured per row from GAUGE_COLORS[colorIdx].
		if(fillWidth > 0) {
			for(int i = 0; i < GAUGE_COLORS[colorIdx].length; ++i) {
				drawHLine(g, x + 1, y + 1 + i, fillWidth, GAUGE_COLORS[colorIdx][i]);
			}
		}
	}

	/**
	 * A two-layer box aligned through alignPosition. Only the fill colour changes with
	 * highlighted; the border band stays the same.
	 */
	private static void drawFramedBox(Graphics g, int x, int y, int width, int height, int align, boolean highlighted) {
		alignPosition(x, y, width, height, align);
		x = drawX;
		y = drawY;
		drawLayeredBox(g, new int[] { 12870915, highlighted ? 1575178 : 6560544 }, true, x, y, width, height);
	}

	/**
	 * 沿 100 像素宽的矩形边缘逐点绘制流动的渐变色
	 *
	 * @param phase 动画相位（负数不绘制）
	 */
	private static void drawGradientBorder(Graphics g, int x, int y, int width, int height, int thickness, int[] colors, int phase) {
		// A negative phase turns the effect off; drawSettings passes -1 for rows that are not
		// selected.
		if(phase >= 0) {
			// lineWidth is the length of the vertical sides. The horizontal sides are always 99
			// steps, whatever the width argument says.
			int lineWidth = height - 1;
			// The number of points around the rectangle. For height 34, lineWidth is 33 and the
			// perimeter is 2 × (33 + 99) = 264.
			int perimeter = (lineWidth + 99) * 2;
			// A quarter-perimeter gradient (66 entries in the example) repeats four times around
			// the rectangle.
			int[] gradient = GameUtil.symmetricGradient(perimeter / 4, colors[0], colors[1], true);

			for(int i = 0; i < perimeter; ++i) {
				// Adding phase shifts the colour pattern one point per tick. At phase 10, point 0
				// takes gradient entry 10.
				int color = gradient[(i + phase) % perimeter % gradient.length];
				int px;
				int py;
				// Points go clockwise: the top edge left to right, the right side down, the bottom
				// edge right to left, then the left side up.
				if(i < 99) {
					px = x + i;
					py = y;
				} else if(i < 99 + lineWidth) {
					// Right side: i = 99 is (x+99, y) and i = 131 in the height-34 example is
					// (x+99, y+32).
					px = x + 99;
					py = i - 99 + y;
				} else if(i < 99 + lineWidth + 99) {
					// Bottom edge, walked back toward x: with lineWidth 33, i = 132 maps to x+99
					// and i = 230 to x+1.
					px = x + (lineWidth + 198 - i);
					py = y + lineWidth;
				} else {
					// Left side, climbing: with lineWidth 33, i = 231 is y+33 and the last point,
					// i = 263, is y+1.
					py = 99 + (lineWidth + 99) + lineWidth - i + y;
					px = x;
				}

				// Each point is a zero-length line, which sets a single pixel.
				g.setColor(color);
				g.drawLine(px, py, px, py);
			}
		}
	}

	/**
	 * 绘制装备部位及其物品格
	 *
	 * @param tab 部位（0=武器, 1=铠甲, 2=靴子, 3=饰品）
	 */
	public static void drawItemDetail(Graphics g, int unusedX, int unusedY, int scroll, int cursor, int tab, Equipment[] items, int blinkMode, Equipment selected) {
		// tab indexes slotNames, so only 0–3 are valid.
		int headerX = LEFT + 5;
		// Built on every call; the selected name is drawn centred in the 75×21 header panel.
		String[] slotNames = {
				"武器",
				"铠甲",
				"靴子",
				"饰品"
		};
		// The header panel starts at (97, 198); LEFT is 92.
		drawDarkPanel(g, headerX, 198, 75, 21);
		painter.drawStyledString(g, slotNames[tab], headerX + 37, 209, 3, HEADER_COLORS, true);
		int gridX = LEFT + 5;
		drawDarkPanel(g, gridX, 221, 166, 45);
		// A 2×8 grid of 19-pixel cells at (101, 223) with the scroll bar two pixels to its right.
		// The grid's own detail box and cursor are off, because this method draws both itself.
		drawItemGrid(g, gridX + 4, 223, items, true, scroll, cursor, true, -1, 2, 8, 19, 19, blinkMode, false, (byte)0, false);
		// Nothing appears when no item is selected.
		if(selected != null) {
			// drawTextBox's arguments here are align then lines, so both calls draw one line. For
			// cursor < 8 the box's top is at 243 (align 17); otherwise its bottom is at 239 (align
			// 33), above the second row.
			if(cursor < 8) {
				drawTextBox(g, new StringBuffer().append(selected.name).append(" ").append(selected.info).toString(), 180, 243, 166, 17, 1);
			} else {
				drawTextBox(g, new StringBuffer().append(selected.name).append(" ").append(selected.info).toString(), 180, 239, 166, 33, 1);
			}
		}

		Image cursorImage = Game.loadImage("/ui_171.png");

		// Scans the 16 visible cells for the one the cursor maps to. A cursor scrolled out of view
		// draws no marker.
		for(int row = 0; row < 2; ++row) {
			for(int col = 0; col < 8; ++col) {
				// The marker is drawn only while blinkMode is positive. For column 2, row 1 it
				// sits at (101 + 38 + 5, 223 + 19 + 13) with anchor 24.
				if(cursor >= 0 && cursor - scroll * 8 == row * 8 + col && blinkMode > 0) {
					painter.drawImage(cursorImage, GameScreenCanvas.combineFlags(false, false), gridX + 4 + col * 19 + 5, row * 19 + 223 + 18 - 5, 24);
				}
			}
		}
	}

	/**
	 * 绘制行囊页签界面
	 *
	 * @param tab 当前页签（0=装备, 1=药品, 2=其他）
	 * @param hideCursor 为 true 时不在页签上绘制光标
	 */
	public static void drawEquipTabs(Graphics g, int unusedX, int unusedY, int tab, int scroll, int cursor, Equipment[] items, int blinkMode, boolean hideCursor) {
		// tab indexes these names and sets the selected tab's position, so only 0–2 are valid.
		String[] tabNames = {
				"装备",
				"药品",
				"其他"
		};
		// Any negative cursor moves the selected tab four pixels left instead of two.
		boolean hasCursor = cursor >= 0;
		int tabX = LEFT + 8;
		int[] tabColors = {
				15524267,
				4262413
		};
		int[] selectedTabColors = {
				16777215,
				153939
		};

		// Unselected tabs are drawn first, 25 pixels apart from y 104. The selected tab is drawn
		// later so it overlaps the content panel.
		for(int i = 0; i < tabNames.length; ++i) {
			int tabY = i * 25 + 104;
			if(i != tab) {
				drawDarkPanel(g, tabX, tabY, 43, 24);
				painter.drawStyledString(g, tabNames[i], tabX + 21, tabY + 12, 3, tabColors, true);
			}
		}

		// The content panel starts at x 135, overlapping the right end of the tabs.
		int panelX = LEFT + 43;
		drawDarkPanel(g, panelX, 104, 129, 162);
		int innerX = panelX + 5;
		int[] innerColors = {
				11765339,
				7939606,
				6560544
		};
		// The inner area is filled with innerColors[1] and edged with innerColors[0].
		g.setColor(innerColors[1]);
		g.fillRect(innerX + 1, 116, 104, 124);
		drawChamferedRect(g, innerColors[0], 1, innerX, 115, 106, 126);
		// Example: tab 2 puts the selected tab at y 154.
		int selectedY = tab * 25 + 104;
		// With a cursor the selected tab starts at 98, otherwise at 96, so it reaches two or four
		// pixels further left than the others.
		int selectedX = tabX - (!hasCursor ? 4 : 2);
		int imageY = selectedY + 2;
		Image tabImage = Game.loadImage("/ui_104.png");
		// The tab image goes down before the layered outline is drawn over it. The outline passes
		// false, so it adds no fill.
		painter.drawImage(tabImage, GameScreenCanvas.combineFlags(false, false), selectedX, imageY, 20);
		drawLayeredBox(g, new int[] {
		    8463107,
		    16770660
		}, false, selectedX, imageY, 44, 20);
		painter.drawStyledString(g, tabNames[tab], selectedX + 21, selectedY + 12, 3, selectedTabColors, true);
		// With hideCursor the tab keeps its highlight but has no marker.
		if(!hideCursor) {
			Image cursorImage = Game.loadImage("/ui_171.png");
			painter.drawImage(cursorImage, GameScreenCanvas.combineFlags(false, false), selectedX + 5, imageY + 20 - 5, 24);
		}

		// The grid starts at x 142; the coin goes at 177 and the gold box at 197 after the
		// 20-pixel step.
		int gridX = LEFT + 50;
		int goldX = LEFT + 45 + 40;
		int[] goldColors = {
				12870915,
				1575178
		};
		Image coin = Game.loadImage("/ui_21.png");
		// The coin and the 56×12 gold box share the row at y 249, below the grid.
		painter.drawImage(coin, 0, goldX, 249, 20);
		goldX += 20;
		drawLayeredBox(g, goldColors, true, goldX, 249, 56, 12);
		// The gold amount is drawn with the digit images and centred at (225, 255).
		drawLabel(g, String.valueOf(Game.party.getGold()), goldX + 28, 255, 3);
		// A 6×5 grid of 20-pixel cells at (145, 119) with counts, a detail box and the cursor
		// marker. The scroll bar sits two pixels to the right.
		drawItemGrid(g, gridX + 3, 119, items, true, scroll, cursor, true, 2, 6, 5, -1, -1, blinkMode, true, (byte)0, true);
	}

	private static void drawSmallPanel(Graphics g, int x, int y, int width, int align, boolean highlighted) {
		// Fixed height of 18. For the other dimensions, align works as in alignPosition.
		drawFramedBox(g, x, y, width, 18, align, highlighted);
	}

	/**
	 * 礼包详情界面
	 *
	 * @param packIndex 礼包编号
	 * @param bonusGold 另附赠的金币
	 */
	public static void drawPackDetail(Graphics g, int packIndex, int cursor, int scroll, Equipment[] items, int bonusGold, int unusedA, int unusedB) {
		// Redraws the world and the frame itself, so it paints a whole screen rather than an
		// overlay.
		drawBackground(g);
		// Tab title 3, with BUTTON_LABELS 9 on the left and 2 on the right.
		drawMainFrame(g, (byte)3, (byte)9, (byte)2);
		int titlePanelX = LEFT + 6;
		drawDarkPanel(g, titlePanelX, 104, 162, 162);
		int gridPanelX = LEFT + 6;
		drawDarkPanel(g, gridPanelX, 104, 162, 162);
		// packIndex must be valid for Game.packNames and for Game.giftRequirements.
		String title = new StringBuffer().append(Game.packNames[packIndex]).append("包含：").toString();
		painter.drawStyledString(g, title, titlePanelX + 81, 119, GameScreenCanvas.ANCHOR_CENTER, TITLE_BAR_COLORS, true);
		// A 3×6 grid at (108, 135). blinkMode is fixed at 1, so the cursor marker is always drawn.
		drawItemGrid(g, gridPanelX + 10, 135, items, true, scroll, cursor, true, 10, 3, 6, -1, -1, 1, true, (byte)0, true);
		int bonusX = LEFT + 6 + 81;
		// Built with StringBuffer and appends the 金 character directly after the number.
		String bonus = new StringBuffer("另附赠").append(bonusGold).append('金').toString();
		painter.drawStyledString(g, bonus, bonusX, 212, GameScreenCanvas.ANCHOR_CENTER, TITLE_BAR_COLORS, true);
		int levelX = LEFT + 6 + 32;
		painter.drawStyledString(g, "需要等级", levelX, 232, GameScreenCanvas.ANCHOR_LEFT_CENTER, CAPTION_COLORS, true);
		int levelBoxX = levelX + 57;
		drawLayeredBox(g, SLIDER_COLORS, true, levelBoxX, 226, 40, 12);
		// Entry [0][0] of the pack's requirements is shown as the level and [1][0] as the price.
		drawLabel(g, String.valueOf(Game.giftRequirements[packIndex][0][0]), levelBoxX + 20, 232, GameScreenCanvas.ANCHOR_CENTER);
		int priceX = LEFT + 6 + 46;
		painter.drawStyledString(g, "价格", priceX, 252, GameScreenCanvas.ANCHOR_LEFT_CENTER, CAPTION_COLORS, true);
		int priceBoxX = priceX + 30;
		drawLayeredBox(g, SLIDER_COLORS, true, priceBoxX, 246, 40, 12);
		drawLabel(g, String.valueOf(Game.giftRequirements[packIndex][1][0]), priceBoxX + 20, 252, GameScreenCanvas.ANCHOR_CENTER);
	}

	/**
	 * 绘制单个物品槽（18×18 格子）
	 *
	 * @param item 物品对象（null = 空槽）
	 * @param blinkMode 选中框状态（负数不绘制选中框）
	 */
	private static void drawItemSlot(Graphics g, int x, int y, Equipment item, int blinkMode) {
		// Only occupied slots get the filled 18×18 background. Empty slots show just the nested
		// border.
		if(item != null) {
			GameScreenCanvas.drawRectOutline(g, x, y, 18, 18, true, 2065797);
		}

		// The nested border is inset one pixel, so it sits inside the 18-pixel slot.
		painter.drawNestedBorder(g, x + 1, y + 1, 16, 16, true, GLOSS_COLORS);
		// Callers pass -1 for unselected slots, so only the selected one gets the unfilled
		// highlight outline.
		if(blinkMode >= 0) {
			GameScreenCanvas.drawRectOutline(g, x, y, 18, 18, false, 16770660);
		}

		if(item != null) {
			// A 3-pixel inset centres the 12×12 icon in the 18×18 slot.
			int iconX = x + 3;
			int iconY = y + 3;
			byte anchor = GameScreenCanvas.ANCHOR_TOP_LEFT;
			if(item != null) {
				alignPosition(iconX, iconY, 12, 12, anchor);
				int left = drawX;
				int top = drawY;
				Image icons = Game.loadImage("/ui_icon.png");
				// The icon sheet holds 10 icons of 12×12 per row. For example, range 23 reads
				// from (36, 24). Negative indices and cells outside the sheet are skipped.
				int row = item.range / 10;
				int col = item.range % 10;
				if(item.range >= 0 && col * 12 + 12 <= icons.getWidth() && row * 12 + 12 <= icons.getHeight()) {
					painter.drawImageRegion(icons, col * 12, row * 12, 12, 12, GameScreenCanvas.combineFlags(false, false), left, top, GameScreenCanvas.ANCHOR_TOP_LEFT);
				}
			}
		}
	}

	/**
	 * 标签栏从右侧滑入或滑出
	 *
	 * @param reverse true 为滑入，false 为滑出
	 */
	public static void drawMenuSlide(Graphics g, int unusedX, int unusedY, boolean reverse) {
		// Blocks while it paints five frames, each a full redraw followed by
		// GameMenus.flushScreen. Sliding in, the offset goes 60, 45, 30, 15, 0.
		if(reverse) {
			// drawTabColumn subtracts 60, so the column's left edge goes from 360 (off screen) to
			// 300.
			for(int offset = 60; offset >= 0; offset -= 15) {
				drawBackground(g);
				// The y argument is ignored; drawMenuColumn always uses 350 and no tab is
				// selected.
				drawMenuColumn(g, offset + 360, 350);
				GameMenus.flushScreen();
			}
		} else {
			// Sliding out runs the same offsets in the other order, ending with the column at 360.
			for(int offset = 0; offset <= 60; offset += 15) {
				drawBackground(g);
				drawMenuColumn(g, offset + 360, 350);
				GameMenus.flushScreen();
			}
		}
	}

	/**
	 * 背包容量界面（物品格 + 金币）
	 */
	public static void drawCapacityPanel(Graphics g, int scroll, int cursor, Equipment[] items, int unusedA, int unusedB, int blinkMode) {
		int left = LEFT;
		// Centres a 114-pixel group in the frame: (176 − 114) / 2 + 92 = 123.
		int frameX = (WIDTH - 104 - 10) / 2 + left;
		// The dark panel reaches eight pixels left of frameX (115) and is 130 wide.
		drawDarkPanel(g, frameX - 4 - 4, 108, 130, 157);
		drawFrame(g, frameX, 118, 104, 124);
		// Align 0 leaves (123, 243) as the top-left corner in alignPosition.
		drawSmallPanel(g, frameX, 243, 114, 0, false);
		Image coin = Game.loadImage("/ui_21.png");
		painter.drawImage(coin, 0, frameX + 12, 245, GameScreenCanvas.ANCHOR_TOP_LEFT);
		Image bag = Game.loadImage("/ui_16.png");
		painter.drawImage(bag, 0, frameX + 38, 245, GameScreenCanvas.ANCHOR_TOP_LEFT);
		// Counts are off and showType is 1; the grid is 6×5 at (126, 121).
		drawItemGrid(g, frameX + 3, 121, items, false, scroll, cursor, true, 2, 6, 5, -1, -1, blinkMode, true, (byte)1, true);
		// The gold amount is centred at (192, 251), to the right of the bag icon.
		drawNumber(String.valueOf(Game.party.getGold()), frameX + 38 + 31, 251, 3);
	}

	/**
	 * 屏幕居中的物品格弹窗
	 */
	public static void drawGridPanel(Graphics g, int scroll, int cursor, Equipment[] items, int rows, int cols, int blinkMode, boolean showCount) {
		// Example, 3 rows and 4 columns: width 4 × 20 + 22 = 102 and height 3 × 20 + 26 = 86.
		int mainWidth = cols * 20 + 10 + 12;
		int mainHeight = rows * 20 + 12 + 14;
		// Centred on the screen; in the example the corner is (129, 137).
		int panelX = (360 - mainWidth) / 2;
		int panelY = (360 - mainHeight) / 2;
		drawDarkPanel(g, panelX, panelY, mainWidth, mainHeight);
		drawFrame(g, panelX + 4, panelY + 3, mainWidth - 8, mainHeight - 22);
		// The button bar's bottom is the panel's bottom edge. The left label is 12 when showCount
		// is set, otherwise 9.
		drawSplitPanel(g, showCount ? (byte)12 : (byte)9, (byte)2, panelX, mainHeight + panelY, mainWidth + 1);
		// The grid is inset 6 pixels, with the scroll bar 1 pixel to its right and the detail box
		// on.
		drawItemGrid(g, panelX + 6, panelY + 6, items, showCount, scroll, cursor, true, 1, rows, cols, -1, -1, blinkMode, true, (byte)0, true);
	}

	/**
	 * 绘制物品格
	 *
	 * @param showCount 是否显示数量
	 * @param scrollBarGap 滚动条与物品格的间距
	 * @param cellWidth 格宽（-1 = 20）
	 * @param cellHeight 格高（-1 = 20）
	 * @param showDetail 是否显示选中物品的说明
	 * @param showCursor 是否显示光标
	 */
	private static void drawItemGrid(Graphics g, int x, int y, Equipment[] items, boolean showCount, int scroll, int cursor, boolean showScrollBar, int scrollBarGap, int rows, int cols, int cellWidth, int cellHeight, int blinkMode, boolean showDetail, byte showType, boolean showCursor) {
		// For a null array itemCount is -1, so no index passes index < itemCount and every cell is
		// drawn empty.
		int itemCount;
		if(items != null) {
			itemCount = items.length;
		} else {
			itemCount = -1;
		}

		// -1 means the default 20-pixel cell, in both directions.
		if(cellWidth == -1) {
			cellWidth = 20;
		}

		if(cellHeight == -1) {
			cellHeight = 20;
		}

		int cursorCol = 0;
		int cursorRow = 0;

		for(int row = 0; row < rows; ++row) {
			for(int col = 0; col < cols; ++col) {
				// cell is the visible position and scroll counts rows. Example: 5 columns, scroll
				// 2 and cell 3 give index 13.
				int cell = row * cols + col;
				int index = cell + scroll * cols;
				Equipment item;
				// Indexes out of range and null entries both give an empty slot.
				if(index >= 0 && index < itemCount && items != null && items[index] != null) {
					item = items[index];
				} else {
					item = null;
				}

				// cursor is an absolute index. A cursor scrolled out of view matches no cell, and
				// cursorCol/cursorRow stay at 0.
				if(cursor >= 0 && cursor - scroll * cols == cell) {
					drawItemSlot(g, col * cellWidth + x, row * cellHeight + y, item, blinkMode);
					cursorCol = col;
					cursorRow = row;
				} else {
					drawItemSlot(g, col * cellWidth + x, row * cellHeight + y, item, -1);
				}

				// True exactly when showCount is set and the cell holds an item. The amount is
				// aligned to the slot's bottom-right corner (align 40).
				if((index >= itemCount || item != null) && showCount && item != null) {
					drawNumber(new StringBuffer().append(item.amount).toString(), col * cellWidth + x + 18, row * cellHeight + y + 18, 40);
				}
			}
		}

		if(showScrollBar) {
			// Total rows are rounded up. Example: 23 items in 5 columns give 4 + 1 = 5 rows; with
			// 6 visible rows that is max(6, 5) − 6 + 1 = 1 position, so there is no thumb.
			int fullRows = itemCount / cols;
			// The bar starts scrollBarGap pixels right of the last column and spans the grid
			// height minus 2.
			drawScrollBar(g, scroll, Math.max(rows, (itemCount % cols == 0 ? 0 : 1) + fullRows) - rows + 1, cols * cellWidth + x + scrollBarGap, y, rows * cellHeight - 2);
		}

		// With a null array itemCount is -1, so this test fails before items is read.
		if(showDetail && cursor >= 0 && cursor < itemCount && items[cursor] != null) {
			// Rows in the upper half of the grid, and above y 180, get a two-line box below the
			// row (align 0). The others get a box whose bottom is on the row's top (align 36).
			int visibleRow = cursor / cols - scroll;
			if(visibleRow < rows / 2 && visibleRow * 18 + y < 180) {
				// Example: y 119 with the cursor in visible row 1 gives a box top of 119 + 20 + 18
				// = 157.
				drawTextBox(g, new StringBuffer().append(items[cursor].name).append("|").append(items[cursor].info).toString(), x - 4, visibleRow * cellHeight + y + 18, 115, 0, 2);
			} else {
				drawTextBox(g, new StringBuffer().append(items[cursor].name).append("|").append(items[cursor].info).toString(), x - 4, y + visibleRow * cellHeight, 115, 36, 2);
			}
		}

		// Drawn at the cursor's cell. A cursor scrolled out of view leaves the marker on cell (0,
		// 0).
		if(showCursor && blinkMode > 0 && cursor >= 0) {
			Image cursorImage = Game.loadImage("/ui_171.png");
			painter.drawImage(cursorImage, GameScreenCanvas.combineFlags(false, false), cursorCol * cellWidth + x + 5, cursorRow * cellHeight + y + 18 - 5, 24);
		}
	}

	/**
	 * 屏幕居中的单选菜单
	 *
	 * @param index 当前选中索引
	 * @param title 标题（只用于计算宽度）
	 * @param options 选项数组
	 */
	public static void drawChoiceMenu(Graphics g, int index, String title, String[] options) {
		int charWidth = GameScreenCanvas.charWidth;
		// Rows are never shorter than 18 pixels, even with a small font.
		int rowHeight = Math.max(GameScreenCanvas.fontHeight, 18);
		int maxLength = 0;

		// Length is measured in characters and multiplied by charWidth, so the width assumes every
		// character is charWidth wide.
		for(int i = 0; i < options.length; ++i) {
			if(options[i].length() > maxLength) {
				maxLength = options[i].length();
			}
		}

		// Example: charWidth 12, longest option 4 characters and no title give 64, which is raised
		// to 80. A longer title sets the width instead.
		int menuWidth = Math.max(charWidth * (title != null && title.length() > maxLength ? title.length() : maxLength) + 16, 80);
		// Example: three 18-pixel rows give a height of 72, which puts the menu at (140, 144).
		int menuHeight = options.length * rowHeight + 18;
		int menuX = (360 - menuWidth) / 2;
		int menuY = (360 - menuHeight) / 2;
		// The three DIALOG_COLORS bands are drawn, then the interior is filled with the last of
		// them.
		drawLayeredFrame(g, DIALOG_COLORS, 1, menuX, menuY, menuWidth, menuHeight, true);
		// The inner panel is inset 6 across and 7 down, with its own fill and chamfered edge.
		int innerX = menuX + 6;
		int innerY = menuY + 7;
		int innerWidth = menuWidth - 12;
		int innerHeight = menuHeight - 14;
		GameScreenCanvas.drawRectOutline(g, innerX + 1, innerY + 1, innerWidth - 2, innerHeight - 2, true, 7939606);
		drawChamferedRect(g, 16770660, 1, innerX, innerY, innerWidth, innerHeight);

		for(int i = 0; i < options.length; ++i) {
			boolean selected = i == index;

			if(selected) {
				// The highlight starts two pixels inside the inner panel and is four pixels
				// narrower.
				drawFramedBox(g, menuX + 8, i * rowHeight + (menuY + 9), innerWidth - 4, rowHeight, GameScreenCanvas.ANCHOR_TOP_LEFT, true);
			}

			// Text is centred at x 180, the menu's centre, and vertically on its row.
			painter.drawStyledString(g, options[i], 180, rowHeight / 2 + (menuY + 9 + i * rowHeight), 3, selected ? SELECTED_COLORS : LABEL_COLORS, false);
		}
	}

	/**
	 * 在裁剪区内平铺图片
	 */
	private static void drawTiledImage(Graphics g, Image image, int x, int y, int width, int height) {
		int tileWidth = image.getWidth();
		int tileHeight = image.getHeight();
		// One extra tile each way covers the leftover part; the clip trims it. Example: width 100
		// with 32-pixel tiles draws 4 columns (128 pixels), clipped to 100.
		int cols = width / tileWidth + 1;
		int rows = height / tileHeight + 1;
		// The clip is restored with restoreClip at the end.
		GameScreenCanvas.saveAndClipRect(g, x, y, width, height);

		for(int col = 0; col < cols; ++col) {
			for(int row = 0; row < rows; ++row) {
				// Drawn straight on g rather than through painter, with anchor 0.
				g.drawImage(image, col * tileWidth + x, row * tileHeight + y, 0);
			}
		}

		GameScreenCanvas.restoreClip(g);
	}

	/**
	 * 绘制水平居中的图片及其边框，可叠加动画
	 *
	 * @param tick 帧计数，偶数帧推进动画
	 */
	public static void drawAnimatedSprite(Graphics g, Image image, int unusedX, int y, int align, boolean animate, Actor actor, int tick, int unusedFrames) {
		// x is fixed at 180 and align decides how the image sits around it.
		alignPosition(180, y, image.getWidth(), image.getHeight(), align);
		int left = drawX;
		int top = drawY;
		g.drawImage(image, left, top, GameScreenCanvas.ANCHOR_TOP_LEFT);
		// Edge bands are drawn over the image's own border.
		drawColorBands(g, SHADOW_COLORS, 1, left, top, image.getWidth(), image.getHeight());
		if(animate) {
			// renderAt gets zero offsets here, unlike drawActionWheel.
			actor.renderAt(g, 0, 0);
			// The animation advances only on even ticks, half as often as it is drawn.
			if(tick % 2 == 0) {
				actor.updateAnimation();
			}
		}
	}

	/**
	 * 装备属性对比（有当前装备时显示差值）
	 */
	public static void drawStatCompare(Graphics g, Equipment current, Equipment candidate) {
		// Labels at x 178 and value boxes at 208, seven rows 14 pixels apart from y 107.
		int labelX = LEFT + 86;
		int boxX = labelX + 30;
		String[] labels = {
				"低攻",
				"高攻",
				"生命",
				"防御",
				"暴击",
				"命中",
				"闪避"
		};

		for(int i = 0; i < labels.length; ++i) {
			painter.drawStyledString(g, labels[i], labelX, i * 14 + 107, GameScreenCanvas.ANCHOR_TOP_LEFT, LABEL_COLORS, true);
		}

		// The boxes are drawn even when there is nothing to compare.
		for(int i = 0; i < 7; ++i) {
			drawLayeredBox(g, SLIDER_COLORS, true, boxX, i * 14 + 107, 48, 12);
		}

		// A missing candidate is replaced by a fresh Equipment, so its field values are shown.
		if(candidate == null) {
			candidate = new Equipment();
		}

		// Entry i is drawn next to labels[i]. setBonus and setId are divided by 100, so 1250 shows
		// as 12.
		int[] candidateStats = {
				candidate.minAttack,
				candidate.maxAttack,
				candidate.blockChance,
				candidate.goldCost,
				candidate.setBonus / 100,
				candidate.reflectDamage,
				candidate.setId / 100,
				candidate.upgradeBonuses != null && candidate.upgradeBonuses.length != 0 ? (int)candidate.upgradeBonuses[0] : 0
		};
		int[] currentStats = null;
		if(current != null) {
			currentStats = new int[] {
					current.minAttack,
					current.maxAttack,
					current.blockChance,
					current.goldCost,
					current.setBonus / 100,
					current.reflectDamage,
					current.setId / 100,
					current.upgradeBonuses != null && current.upgradeBonuses.length != 0 ? (int)current.upgradeBonuses[0] : 0
			};
		}

		// Without a current item the raw values are shown, one pixel higher than the difference
		// rows.
		for(int i = 0; i < 7; ++i) {
			if(currentStats == null) {
				drawLabel(g, new StringBuffer().append(candidateStats[i]).toString(), boxX + 24, i * 14 + 107 + 6 - 1, 3);
			} else {
				// Shows a sign then the absolute difference: candidate 30 against current 42 gives
				// "-12", and equal values give "+0".
				drawLabel(g, new StringBuffer().append(candidateStats[i] - currentStats[i] >= 0 ? "+" : "-").append(Math.abs(candidateStats[i] - currentStats[i])).toString(), boxX + 24, i * 14 + 107 + 6, 3);
			}
		}
	}

	/**
	 * 买卖数量对话框
	 *
	 * @param title 物品名
	 * @param count 当前数量
	 * @param maxCount 最大数量
	 * @param price 价格
	 * @param selling true 时右键为出售，否则为购买
	 * @param tick 名字过长时的滚动计数
	 */
	public static void drawTradeDialog(Graphics g, String title, int count, int maxCount, int price, boolean selling, int tick) {
		// A 136×100 window at (112, 130), centred on x 180.
		drawLayeredBox(g, WINDOW_COLORS, true, 112, 130, 136, 100);
		// The title band is at least 24 pixels high.
		int titleHeight = Math.max(24, GameScreenCanvas.fontHeight);
		painter.drawStepBorder(g, 121, 140, 118, titleHeight, BAR_COLORS, true);
		// Titles narrower than 114 pixels are centred. Longer ones scroll inside a 118-pixel clip,
		// driven by tick.
		if(GameScreenCanvas.font.stringWidth(title) < 114) {
			painter.drawOutlinedString(g, title, 180, titleHeight / 2 + 140, 3, HEADER_COLORS);
		} else {
			// Centres the font line within the title band before the clipped text is drawn.
			int textY = (titleHeight - GameScreenCanvas.lineHeight) / 2 + 140;
			g.setColor(HEADER_COLORS[0]);
			drawClippedText(g, title, 121, textY, 118, GameScreenCanvas.fontHeight, tick);
		}

		painter.drawStepBorder(g, 160, 174, 40, 13, BOX_COLORS, true);
		// The left arrow hides at count 1 and the right one at maxCount, so each shows only when
		// the count can move that way.
		drawArrowPair(6, 180, 173, 60, 17, count != 1, count != maxCount);
		// Drawn with the digit images, for example "3/10".
		String countText = new StringBuffer().append(count).append("/").append(maxCount).toString();
		drawNumber(countText, 180, 180, 3);
		painter.drawStepBorder(g, 156, 196, 61, 13, BOX_COLORS, true);
		String priceText = new StringBuffer().append(price).toString();
		drawNumber(priceText, 186, 202, 3);
		Image coin = Game.loadImage("/ui_21.png");
		painter.drawImage(coin, 0, 134, 202, 6);
		// BUTTON_LABELS 10 or 9 on the left and 1 on the right, across x 114 to 246 with the
		// bottom at 228.
		drawSplitPanel(g, selling ? (byte)10 : (byte)9, (byte)1, 114, 228, 132);
	}

	/**
	 * 单选列表绘制
	 *
	 * @param singleLine 各项是否只显示一行文字
	 * @param captions 各项下方的说明
	 * @param labels 各项的文字
	 * @param tick 动画计数
	 */
	public static void drawOptionList(Graphics g, String title, int cursor, boolean[] singleLine, String[] captions, String[] labels, int tick) {
		// With WIDTH 176 the 160-pixel panel starts at 100 and the items at 130.
		int panelX = LEFT + (WIDTH - 160) / 2;
		int itemX = panelX + 30;
		// Tab title 4, with BUTTON_LABELS 0 on the left and 2 on the right.
		drawMainFrame(g, (byte)4, (byte)0, (byte)2);
		drawDarkPanel(g, panelX, 104, 160, 162);
		painter.drawEdgedText(g, title, 180, 116, 3, new int[] {
		    15524267,
		    341352
		});

		// Loops over captions, so labels and singleLine need at least as many entries.
		for(int i = 0; i < captions.length; ++i) {
			boolean selected = cursor == i;

			// Rows are 34 high and start 44 apart from y 134.
			int itemY = i * 44 + 134;
			drawLayeredBox(g, new int[] {
			    12870915,
			    1575178
			}, true, itemX, itemY, 100, 34);
			int[] textColors;
			if(selected) {
				textColors = new int[] {
				    16770660,
				    76578
				};
			} else {
				textColors = new int[] {
				    6160103,
				    76578
				};
			}

			// Text starts two pixels below the row's top.
			itemY += 2;
			// Single-line rows move down a further 17, to the row's top + 19, and skip the
			// caption.
			if(singleLine[i]) {
				itemY += 17;
				painter.drawOutlinedString(g, labels[i], itemX + 50, itemY, GameScreenCanvas.ANCHOR_CENTER, textColors);
			} else {
				// Labels are clipped to the 100×34 row so long ones cannot spill.
				GameScreenCanvas.saveAndClipRect(g, itemX, itemY, 100, 34);
				// Labels narrower than 100 are centred. A longer label is cut off by the clip when
				// unselected and scrolls when selected.
				if(GameScreenCanvas.font.stringWidth(labels[i]) < 100) {
					painter.drawOutlinedString(g, labels[i], itemX + 50, itemY, GameScreenCanvas.ANCHOR_TOP_CENTER, textColors);
				} else if(!selected) {
					// Left-aligned so the start of the label stays visible.
					painter.drawOutlinedString(g, labels[i], itemX, itemY, GameScreenCanvas.ANCHOR_TOP_LEFT, textColors);
				} else {
					// drawClippedText uses the current colour, so the colour is set first.
					g.setColor(textColors[0]);
					drawClippedText(g, labels[i], itemX, itemY, 100, GameScreenCanvas.fontHeight, tick);
				}

				// The clip is reset before the caption is drawn, and the caption is bottom-centred
				// (align 33) two pixels above the row's bottom.
				resetClip();
				drawLabel(g, captions[i], itemX + 50, itemY + 34 - 2, 33);
			}
		}

		// The moving border and the cursor marker go on the cursor's row, after all rows are
		// drawn.
		int selectedY = cursor * 44 + 134;
		// tick is the phase, so the border pattern moves by one point per call.
		drawGradientBorder(g, itemX, selectedY, 100, 34, 4, DIVIDER_COLORS, tick);
		Image cursorImage = Game.loadImage("/ui_171.png");
		painter.drawImage(cursorImage, GameScreenCanvas.combineFlags(false, false), itemX + 5, selectedY + 34 - 5, 24);
	}

	/**
	 * 下载页：滚动文字 + 居中图片 + 两侧按钮
	 *
	 * @param text 滚动文字
	 * @param images 图片数组
	 * @param index 当前图片索引
	 * @param tick 滚动计数
	 */
	public static void drawDownloadPage(Graphics g, String text, Image[] images, int index, int tick) {
		// Clears the whole screen with colour 0 before drawing.
		GameScreenCanvas.drawRectOutline(g, 0, 0, 360, 360, true, 0);
		byte anchor = GameScreenCanvas.ANCHOR_TOP_LEFT;
		// Align is top-left, so the text strip stays at (20, 10).
		alignPosition(20, 10, 320, GameScreenCanvas.fontHeight, anchor);
		int textX = drawX;
		int textY = drawY;
		GameScreenCanvas.saveAndClipRect(g, textX, textY, 320, GameScreenCanvas.fontHeight);
		// A marquee that starts at x 340 and moves 3 pixels per tick. It wraps every text width +
		// 320 pixels: with 200-pixel text, tick 100 gives 300 % 520 = 300 and x = 40.
		int scrollX = textX + 320 - tick * 3 % (GameScreenCanvas.font.stringWidth(text) + 320);
		painter.drawColoredString(g, text, scrollX, textY, GameScreenCanvas.ANCHOR_TOP_LEFT, 16711680);
		GameScreenCanvas.restoreClip(g);
		// The image is centred on (180, 180).
		g.drawImage(images[index], 180, 180, GameScreenCanvas.ANCHOR_CENTER);
		// Soft-key labels in the two bottom corners.
		painter.drawColoredString(g, "免费下载", 5, 355, GameScreenCanvas.ANCHOR_BOTTOM_LEFT, 16777215);
		painter.drawColoredString(g, "退出", 355, 355, GameScreenCanvas.ANCHOR_BOTTOM_RIGHT, 16777215);
	}

	/**
	 * 绘制角色名称
	 */
	public static void drawHeroName(Graphics g, Hero hero, int x, int y, int align) {
		painter.drawStyledString(g, hero.name, x, y, align, NAME_COLORS, true);
	}

	/**
	 * 角色信息框（等级 + 金币 + 物品说明）
	 */
	public static void drawHeroLevel(Graphics g, Hero hero, Equipment item) {
		// The panel starts at x 102, 156×59 from y 210.
		int panelX = LEFT + 10;
		drawDarkPanel(g, panelX, 210, 156, 59);
		int textX = panelX + 3;
		// ROW_SIZE 18 gives a label centre of y 222.
		int labelY = ROW_SIZE / 2 + 213;
		painter.drawStyledString(g, "等级", textX + 9, labelY, GameScreenCanvas.ANCHOR_LEFT_CENTER, CAPTION_COLORS, true);
		int levelX = panelX + 39;
		drawLayeredBox(g, SLIDER_COLORS, true, levelX, 216, 39, 12);
		drawLabel(g, String.valueOf(hero.level), levelX + 19, 222, 3);
		Image coin = Game.loadImage("/ui_21.png");
		painter.drawImage(coin, GameScreenCanvas.combineFlags(false, false), panelX + 81, 222, 6);
		int goldX = panelX + 102;
		drawLayeredBox(g, SLIDER_COLORS, true, goldX, 216, 42, 12);
		drawLabel(g, String.valueOf(Game.party.getGold()), goldX + 21, 222, 3);
		// The text box sits at (105, 231) and is 150×36.
		drawBorderedBox(g, textX, 231, 150, 36);
		g.setColor(GameMenus.colorText);
		// Visible lines are the box height divided by the font height: 3 for a 12-pixel font, 2
		// for 16.
		int lines = 36 / GameScreenCanvas.fontHeight;
		// A null item passes null, which drawScrollingText skips, so only the box appears. The
		// text is centred on (180, 249), the middle of the box.
		drawScrollingText(g, item != null ? new StringBuffer().append(item.name).append("|").append(item.info).toString() : null, textX + 75, 249, 142, 3, lines);
	}

	/**
	 * 选择技能界面绘制
	 *
	 * @param cursor 选中的技能
	 * @param scroll 列表首行
	 * @param blinkMode 动画计数
	 */
	public static void drawSkillSelect(Graphics g, Hero hero, Equipment[] skills, int cursor, int scroll, int unusedA, int blinkMode) {
		// Fixed coordinates; the 140-wide panel is centred on x 180.
		drawDarkPanel(g, 110, 85, 140, 190);
		// Align 17 centres the 75-wide header on x 180, so its left edge is 142.
		drawSmallPanel(g, 180, 89, 75, 17, false);
		painter.drawStyledString(g, "选择技能", 180, 98, 3, HEADER_COLORS, true);

		// Four visible rows, 23 pixels apart from y 109. Rows past the end show just the frame.
		for(int row = 0; row < 4; ++row) {
			drawFrame(g, 113, row * 23 + 109, 123, 22);
			int index = scroll + row;
			if(index < skills.length) {
				boolean selected = index == cursor;

				// Only the cursor's slot gets blinkMode; the others get -1 and no highlight.
				int slotBlink = selected ? blinkMode : -1;
				drawItemSlot(g, 114, row * 23 + 109 + 2, skills[index], slotBlink);
				// Names are clipped to the 104 pixels right of the slot.
				GameScreenCanvas.saveAndClipRect(g, 131, row * 23 + 109, 104, 22);
				int nameColor = selected ? 11936512 : 3029303;
				// Selected names 104 or more pixels wide scroll, using blinkMode as the tick.
				if(selected && GameScreenCanvas.font.stringWidth(skills[index].name) >= 104) {
					drawClippedText(g, skills[index].name, 134, row * 23 + 109 + 11 - GameScreenCanvas.fontHeight / 2, 98, GameScreenCanvas.fontHeight, blinkMode);
				} else {
					// Left-aligned and vertically centred on the row (anchor 6), in the selected
					// or the unselected colour.
					painter.drawColoredString(g, skills[index].name, 134, row * 23 + 109 + 11, 6, nameColor);
				}

				// resetClip replaces saveAndClipRect's clip with the full screen.
				resetClip();
			}
		}

		// The description box is drawn by hand: a fill, four edge lines cut two pixels short of
		// each corner, and the ui_26 corner image flipped for each corner.
		drawDarkPanel(g, 113, 201, 134, 45);
		// Align 0, so the box's corner stays at (116, 203).
		alignPosition(116, 203, 128, 41, 0);
		int boxX = drawX;
		int boxY = drawY;
		g.setColor(3029303);
		g.fillRect(boxX + 1, boxY + 1, 126, 39);
		drawHLine(g, boxX + 2, boxY, 124, 10527649);
		drawHLine(g, boxX + 2, 41 + boxY - 1, 124, 10527649);
		drawVLine(g, boxX, boxY + 2, 37, 10527649);
		drawVLine(g, 128 + boxX - 1, boxY + 2, 37, 10527649);
		Image corner = Game.loadImage("/ui_26.png");
		painter.drawImage(corner, 0, boxX, boxY, GameScreenCanvas.ANCHOR_TOP_LEFT);
		painter.drawImage(corner, GameScreenCanvas.combineFlags(true, false), boxX + 128, boxY, 24);
		painter.drawImage(corner, GameScreenCanvas.combineFlags(false, true), boxX, boxY + 41, 36);
		painter.drawImage(corner, GameScreenCanvas.combineFlags(true, true), boxX + 128, boxY + 41, 40);
		// Visible lines are 41 divided by the font height.
		int lines = 41 / GameScreenCanvas.fontHeight;
		g.setColor(16115891);
		// cursor must be a valid index into skills.
		drawScrollingText(g, skills[cursor].info, 180, 223, 124, 3, lines);
		Image cursorImage = Game.loadImage("/ui_171.png");
		// The marker's y follows the cursor's visible row: 109 + 23 × (cursor − scroll) + 14.
		painter.drawImage(cursorImage, GameScreenCanvas.combineFlags(false, false), 120, (cursor - scroll) * 23 + 109 + 3 + 16 - 5, 24);
		// The thumb follows cursor, not scroll, across skills.length positions.
		drawScrollBar(g, cursor, skills.length, 237, 108, 89);
		// BUTTON_LABELS 12 and 2, across x 110 to 251 with the bottom at 275.
		drawSplitPanel(g, (byte)12, (byte)2, 110, 275, 141);
		// Stays empty for any reforgeCount other than 0 or 1.
		String costName = "";
		String costText;
		// The cost is the percentage of the hero's maximum plus a base, shown as a magnitude. For
		// example, 10% of 200 plus 5 gives "25/current". Any reforgeCount other than 0 or 1 shows an
		// empty name and value.
		if(skills[cursor].reforgeCount == 0) {
			costName = "精气";
			costText = new StringBuffer().append(Math.abs(skills[cursor].gemSlots * hero.maxEnergy / 100 + skills[cursor].iceDamage)).append("/").append(hero.energy).toString();
		} else if(skills[cursor].reforgeCount == 1) {
			costName = "怒气";
			costText = new StringBuffer().append(Math.abs(skills[cursor].socketCount * hero.maxRage / 100 + skills[cursor].poisonDamage)).append("/").append(hero.rage).toString();
		} else {
			costText = "";
		}

		// The name is drawn with anchor 10 at x 170 and the cost starts at 171, so the two meet at
		// that point.
		painter.drawStyledString(g, costName, 170, 254, 10, HEADER_COLORS, true);
		drawNumber(costText, 171, 254, GameScreenCanvas.ANCHOR_LEFT_CENTER);
	}

	/**
	 * 角色属性弹窗，只列出不为 "0" 的属性
	 *
	 * @param attrValues 属性值数组（9项）
	 * @param withButtons 是否绘制底部按钮
	 */
	public static void drawHeroAttributes(Graphics g, Hero hero, String[] attrValues, boolean withButtons) {
		// Label i pairs with attrValues[i], so attrValues needs at least nine entries.
		String[] labels = {
				"低攻",
				"高攻",
				"生命",
				"精气",
				"防御",
				"暴击",
				"命中",
				"闪避",
				"抗性"
		};

		// Only values not equal to "0" take a row, and the box height follows their count.
		int shownCount = 0;
		for(int i = 0; i < attrValues.length; ++i) {
			if(!attrValues[i].equals("0")) {
				++shownCount;
			}
		}

		// Example: five shown rows with buttons give 65 + 38 + 10 = 113.
		int boxHeight = (withButtons ? 10 : 0) + (shownCount * 13 + 38);
		// Puts the box two fifths of the way down the free space: (360 − 113) × 2 / 5 = 98.
		int boxY = (360 - boxHeight) * 2 / 5;
		drawOutlinedBox(g, 130, boxY, 100, boxHeight);
		drawDarkPanel(g, 134, boxY + 5, 92, boxHeight - 10);
		if(withButtons) {
			// The buttons sit on the box's bottom edge and span its 100-pixel width.
			drawSplitPanel(g, (byte)11, (byte)1, 130, boxY + boxHeight, 100);
		}

		// The name panel is centred on (180, boxY + 18), and the name is drawn at the same point.
		drawSmallPanel(g, 180, boxY + 18, 80, 3, false);
		painter.drawEdgedText(g, hero.name, 180, boxY + 18, 3, HEADER_COLORS);
		int rowY = boxY + 28;

		// Hidden values do not move rowY, so shown rows are packed 13 pixels apart.
		for(int i = 0; i < labels.length; ++i) {
			if(!attrValues[i].equals("0")) {
				painter.drawEdgedText(g, labels[i], 140, rowY, 0, HEADER_COLORS);
				// Values are right-aligned at x 220 (align 24), four pixels lower than the labels.
				drawNumber(attrValues[i], 220, rowY + 4, 24);
				rowY += 13;
			}
		}
	}

	/**
	 * 资源齐全时绘制场景
	 *
	 * @param update 是否先更新场景
	 */
	public static void drawScreen(Graphics g, MapScene screen, boolean update) {
		// Draws nothing until the scene has its map and images.
		if(screen != null && screen.map != null && screen.images != null) {
			// Updating first means the sprites move one step on each call made with update set.
			if(update) {
				screen.updateSprites();
			}

			screen.drawScene(g);
		}
	}

	/**
	 * 设置界面（音量 + 震动）
	 *
	 * @param settings [0]=音量, [1]=震动开关
	 * @param cursor 选中项
	 * @param tick 动画计数
	 */
	public static void drawSettings(Graphics g, int[] settings, int cursor, int tick) {
		// With WIDTH 176 the 110-wide panel starts at 125 and the rows at 130.
		int panelX = LEFT + (WIDTH - 110) / 2;
		int rowX = panelX + 5;
		int[] textColors = {
				15524267,
				341352
		};
		int[] rowColors = {
				12870915,
				1575178
		};
		// A title row at 114, a volume row at 171 and a vibration row at 219.
		drawDarkPanel(g, panelX, 104, 110, 162);
		drawSmallPanel(g, rowX, 114, 100, 0, true);
		painter.drawStyledString(g, "设置", 180, 123, 3, textColors, true);
		drawLayeredBox(g, rowColors, true, rowX, 171, 100, 18);
		painter.drawStyledString(g, "音量", rowX + 3, 180, 6, textColors, true);
		Image volume = Game.loadImage("/ui_111.png");
		// ui_111 is read as two halves. The bottom half is drawn at full width, then the top half
		// is drawn over it, cut to settings[0] × 5 pixels (volume 10 gives 50).
		painter.drawImageRegion(volume, 0, volume.getHeight() / 2, volume.getWidth(), volume.getHeight() / 2, GameScreenCanvas.combineFlags(false, false), panelX + 56, 180, 6);
		painter.drawImageRegion(volume, 0, 0, settings[0] * 5, volume.getHeight() / 2, GameScreenCanvas.combineFlags(false, false), panelX + 56, 180, 6);
		// Only the row under the cursor gets the moving border; the other gets -1, which draws
		// nothing.
		drawGradientBorder(g, rowX, 171, 100, 18, 4, DIVIDER_COLORS, cursor == 0 ? tick : -1);
		Image check = Game.loadImage("/ui_41.png");
		drawLayeredBox(g, rowColors, true, rowX, 219, 100, 18);
		drawGradientBorder(g, rowX, 219, 100, 18, 4, DIVIDER_COLORS, cursor == 1 ? tick : -1);
		painter.drawStyledString(g, "震动", rowX + 3, 228, 6, textColors, true);
		painter.drawStyledString(g, "开", rowX + 75, 228, 6, TOGGLE_COLORS, true);
		painter.drawStyledString(g, "关", rowX + 47, 228, 6, TOGGLE_COLORS, true);
		// settings[1] of 0 puts the mark next to the label at rowX + 47; any other value puts it
		// next to the one at rowX + 75.
		painter.drawImage(check, 0, rowX + (settings[1] == 0 ? 47 : 75) + 12, 228, 6);
	}

	/**
	 * 由外向内逐层绘制倒角边框，保留原来的画笔颜色
	 */
	public static void drawColorBands(Graphics g, int[] colors, int inset, int x, int y, int width, int height) {
		// One band per colour, each one pixel further in. Two colours on a 100×40 box give bands
		// at (x, y, 100, 40) and (x+1, y+1, 98, 38).
		int count = colors.length;
		for(int i = 0; i < count; ++i) {
			int color = colors[i];
			int bandX = x + i;
			int bandY = y + i;
			int bandWidth = width - i * 2;
			int bandHeight = height - i * 2;
			// The caller's current colour is saved and restored, so any text colour set before
			// this call still applies after it.
			int previousColor = g.getColor();
			// Drawing with inset and inset + 1 fills the corner gap, so the diagonal is two pixels
			// thick.
			drawChamferedRect(g, color, inset, bandX, bandY, bandWidth, bandHeight);
			drawChamferedRect(g, color, inset + 1, bandX, bandY, bandWidth, bandHeight);
			g.setColor(previousColor);
		}
	}

	private static void drawLayeredFrame(Graphics g, int[] colors, int inset, int x, int y, int width, int height, boolean filled) {
		// Bands are drawn first; then the interior inside all of them is filled with the last
		// colour.
		drawColorBands(g, colors, 1, x, y, width, height);
		int count = colors.length;
		// With three colours the fill starts at (x+3, y+3) and is six pixels smaller in each
		// direction.
		GameScreenCanvas.drawRectOutline(g, x + count, y + count, width - count * 2, height - count * 2, true, colors[count - 1]);
	}

	/**
	 * 用最后一种颜色填充内部，再由外向内绘制各层边框
	 */
	private static void drawLayeredBox(Graphics g, int[] colors, boolean filled, int x, int y, int width, int height) {
		int count = colors.length;
		// The fill goes down first, inset count − 1, so the bands are drawn on top. SLIDER_COLORS
		// on 40×12 fills (x+1, y+1, 38, 10).
		GameScreenCanvas.drawRectOutline(g, x + count - 1, y + count - 1, width - (count - 1) * 2, height - (count - 1) * 2, filled, colors[count - 1]);
		for(int i = 0; i < count; ++i) {
			int color = colors[i];
			int bandX = x + i;
			int bandY = y + i;
			int bandWidth = width - i * 2;
			int bandHeight = height - i * 2;
			// Chamfers 1 and 0 together round each band's corners with a double diagonal.
			drawChamferedRect(g, color, 1, bandX, bandY, bandWidth, bandHeight);
			drawChamferedRect(g, color, 0, bandX, bandY, bandWidth, bandHeight);
		}
	}

	/**
	 * 用 ui_105 九宫格绘制弹出菜单
	 *
	 * @param entries 各行在 labels 中的索引
	 * @param cursor 选中行
	 */
	public static void drawPopupMenu(Graphics g, int[] entries, String[] labels, int cursor) {
		// The menu spans x 125 to 235, 33 pixels inside the frame on each side.
		int menuX = LEFT + 33;
		int menuWidth = WIDTH - 66;
		int rowX = menuX + 4;
		int rowWidth = menuWidth - 8;
		// Example: three entries give 3 × 22 − 3 + 18 = 81.
		int menuHeight = entries.length * 22 - 3 + 18;
		// Centred in the 186-pixel band from y 98: (186 − 81) / 2 + 98 = 150.
		int menuY = (186 - menuHeight) / 2 + 98;
		int rowY = menuY + 10;
		Image skin = Game.loadImage("/ui_105.png");
		// The centre cell of ui_105 (at 10, 5, 10×10) is tiled over the interior, one pixel inside
		// the edge.
		drawTiledImage(g, Image.createRegion(skin, 10, 5, 10, 10, GameScreenCanvas.combineFlags(false, false)), menuX + 1, menuY + 1, menuWidth - 2, menuHeight - 2);
		Image edge = Image.createRegion(skin, 10, 0, 10, 10, GameScreenCanvas.combineFlags(false, false));
		// One extra edge tile (12 for 110 pixels) covers the remainder, and the clip trims it.
		int edgeCount = menuWidth / edge.getWidth() + 1;
		// The clip leaves out the outer pixel columns; the bottom edge is drawn flipped.
		GameScreenCanvas.saveAndClipRect(g, menuX + 1, menuY, menuWidth - 2, menuHeight);
		for(int i = 0; i < edgeCount; ++i) {
			painter.drawImageRegion(edge, 0, 0, edge.getWidth(), edge.getHeight(), GameScreenCanvas.combineFlags(false, false), edge.getWidth() * i + menuX, menuY, 20);
			painter.drawImageRegion(edge, 0, 0, edge.getWidth(), edge.getHeight(), GameScreenCanvas.combineFlags(false, true), menuX + edge.getWidth() * i, menuY + menuHeight, 36);
		}

		resetClip();
		Image side = Image.createRegion(skin, 0, 5, 10, 10, GameScreenCanvas.combineFlags(false, false));
		// Integer division with no extra tile: 81 pixels give 8 side tiles.
		int sideCount = menuHeight / edge.getHeight();
		// The side tiles are clipped one pixel short at the top and bottom; the right side is
		// mirrored.
		GameScreenCanvas.saveAndClipRect(g, menuX, menuY + 1, menuWidth, menuHeight - 2);
		for(int i = 0; i < sideCount; ++i) {
			painter.drawImageRegion(side, 0, 0, edge.getWidth(), edge.getHeight(), GameScreenCanvas.combineFlags(false, false), menuX, menuY + side.getHeight() * i, 20);
			painter.drawImageRegion(side, 0, 0, edge.getWidth(), edge.getHeight(), GameScreenCanvas.combineFlags(true, false), menuX + menuWidth, menuY + side.getHeight() * i, 24);
		}

		resetClip();
		// The corner is the top-left quarter of ui_105, drawn four times with flips so each one
		// faces outward.
		Image corner = Image.createRegion(skin, 0, 0, skin.getWidth() / 2, skin.getHeight() / 2, GameScreenCanvas.combineFlags(false, false));
		painter.drawImageRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), GameScreenCanvas.combineFlags(false, false), menuX, menuY, 20);
		painter.drawImageRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), GameScreenCanvas.combineFlags(true, false), menuX + menuWidth, menuY, 24);
		painter.drawImageRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), GameScreenCanvas.combineFlags(false, true), menuX, menuY + menuHeight, 36);
		painter.drawImageRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), GameScreenCanvas.combineFlags(true, true), menuX + menuWidth, menuY + menuHeight, 40);
		// Rows are 22 pixels apart from menuY + 10. entries[i] picks the label, and the cursor row
		// is highlighted.
		for(int i = 0; i < entries.length; ++i) {
			drawSmallPanel(g, rowX, rowY + i * 22, rowWidth, 0, i == cursor);
			painter.drawEdgedText(g, labels[entries[i]], 180, i * 22 + rowY + 9, 3, new int[] {
			    15524267,
			    341352
			});
		}
	}

	/**
	 * 四行的物品列表，选中且过长的名字会来回滚动
	 */
	public static void drawItemList(Graphics g, Equipment[] items, int scroll, int cursor, int blinkMode) {
		// The panel starts at x 167 and holds four 79×22 rows, 23 apart from y 174.
		int panelX = LEFT + 75;
		drawDarkPanel(g, panelX, 150, 96, 118);
		drawSmallPanel(g, panelX + 4, 154, 88, 0, false);
		int rowX = panelX + 4;
		for(int row = 0; row < 4; ++row) {
			drawLayeredBox(g, SLIDER_COLORS, true, rowX, row * 23 + 174, 79, 22);
			int index = scroll + row;
			// Rows past the end of items keep the box but show no slot or name.
			if(index < items.length) {
				drawItemSlot(g, rowX + 1, row * 23 + 174 + 2, items[index], index == cursor ? blinkMode : -1);
				// Names are clipped to 60 pixels right of the slot.
				GameScreenCanvas.saveAndClipRect(g, rowX + 18, row * 23 + 174, 60, 22);
				String name = items[index].name;
				// Overflow is judged from length × charWidth against 58, not from the measured
				// string width.
				if(58 < name.length() * GameScreenCanvas.charWidth && index == cursor) {
					int nameX = rowX + 21;
					int nameY = row * 23 + 174 + 11;
					// blinkMode 0 sends the scroll back to the start. After that, each call moves
					// textCursorX left by TEXT_SCROLL_STEP and GameUtil.wrap keeps it between
					// nameX minus the name width and nameX.
					if(blinkMode == 0) {
						textCursorX = nameX;
					}

					painter.drawColoredString(g, name, textCursorX, nameY, 6, 9052943);
					// textCursorX is shared, so only one scrolling name can be tracked at a time.
					textCursorX = GameUtil.wrap(textCursorX - TEXT_SCROLL_STEP, nameX - GameScreenCanvas.charWidth * name.length(), nameX);
				} else {
					painter.drawColoredString(g, name, rowX + 21, row * 23 + 174 + 11, 6, 9052943);
				}

				resetClip();
			}
		}

		// The thumb follows cursor across items.length positions, one pixel right of the rows.
		drawScrollBar(g, cursor, items.length, rowX + 79 + 1, 173, 89);
		int boxX = rowX - 2;
		// The detail box sits to the left of the list: its right edge is at boxX 169 (align 24 or
		// 40).
		if(items != null && items.length > 0) {
			// For the first two visible rows the box hangs from y 185; otherwise its bottom rests
			// at 268.
			if(cursor - scroll < 2) {
				drawTextBox(g, new StringBuffer().append(items[cursor].name).append("|").append(items[cursor].info).toString(), boxX, 185, 74, 24, 3);
			} else {
				drawTextBox(g, new StringBuffer().append(items[cursor].name).append("|").append(items[cursor].info).toString(), boxX, 268, 74, 40, 3);
			}
		}

		Image cursorImage = Game.loadImage("/ui_171.png");
		// The marker follows the cursor's visible row: 174 + 23 × (cursor − scroll) + 15.
		painter.drawImage(cursorImage, GameScreenCanvas.combineFlags(false, false), rowX + 1 + 5, (cursor - scroll) * 23 + 174 + 2 + 18 - 5, 24);
	}

	/**
	 * 角色状态页（头像、血精怒、等级、金币、职业、经验）
	 */
	public static void drawHeroStatus(Graphics g, Hero[] heroes, int index) {
		// The portrait is centred at x 130 with its base at y 176, above the name.
		int portraitX = LEFT + 38;
		// job indexes these four portraits, so only jobs 0–3 have one.
		Image[] portraits = {
				Game.loadImage("/ui_66.png"),
				Game.loadImage("/ui_67.png"),
				Game.loadImage("/ui_68.png"),
				Game.loadImage("/ui_69.png")
		};
		// job also indexes Game.jobNames below.
		painter.drawImage(portraits[heroes[index].job], 0, portraitX, 176, 33);
		drawHeroName(g, heroes[index], portraitX, 176, GameScreenCanvas.ANCHOR_BOTTOM_CENTER);
		// The left arrow shows when index is not the first and the right one when it is not the
		// last; a single hero shows neither. The box is 70 wide and bottom-centred at (130, 171),
		// so it spans 95 to 165.
		drawArrowPair(6, portraitX, 171, 70, 33, heroes.length > 1 && index != 0, heroes.length > 1 && index < heroes.length - 1);
		// The stats panel starts at x 97; the labels step 15 pixels from y 189.
		int statsX = LEFT + 5;
		drawDarkPanel(g, statsX, 182, 68, 84);
		String[] labels = {
				"血",
				"精",
				"怒",
				"等级",
				"金"
		};
		for(int i = 0; i < labels.length; ++i) {
			painter.drawStyledString(g, labels[i], statsX + 4, i * 15 + 189, GameScreenCanvas.ANCHOR_TOP_LEFT, LABEL_COLORS, true);
		}

		// The gauges start at x 116 and are 45 wide, on rows 197, 212 and 227.
		drawProgressBar(g, (byte)0, heroes[index].hp, heroes[index].maxHp, statsX + 19, 197, 45, 0);
		// "current/max" in small digits, bottom-centred (align 33) at the bar's middle, just above
		// it.
		drawSmallNumber(new StringBuffer().append(heroes[index].hp).append("/").append(heroes[index].maxHp).toString(), statsX + 19 + 22, 197, 33);
		drawProgressBar(g, (byte)1, heroes[index].energy, heroes[index].maxEnergy, statsX + 19, 212, 45, 0);
		drawSmallNumber(new StringBuffer().append(heroes[index].energy).append("/").append(heroes[index].maxEnergy).toString(), statsX + 19 + 22, 212, 33);
		drawProgressBar(g, (byte)2, heroes[index].rage, heroes[index].maxRage, statsX + 19, 227, 45, 0);
		drawSmallNumber(new StringBuffer().append(heroes[index].rage).append("/").append(heroes[index].maxRage).toString(), statsX + 19 + 22, 227, 33);
		int levelX = statsX + 32;
		int[] boxColors = {
				12870915,
				1575178
		};
		drawLayeredBox(g, boxColors, true, levelX, 234, 32, 14);
		drawLabel(g, new StringBuffer().append(heroes[index].level).toString(), levelX + 16, 241, 3);
		int goldX = statsX + 20;
		drawLayeredBox(g, boxColors, true, goldX, 249, 45, 14);
		drawLabel(g, new StringBuffer().append(Game.party.getGold()).toString(), goldX + 22, 256, 3);
		int jobPanelX = LEFT + 74;
		int expPanelX = LEFT + 74;
		drawDarkPanel(g, jobPanelX, 104, 97, 21);
		painter.drawStyledString(g, "职业", jobPanelX + 4, 115, GameScreenCanvas.ANCHOR_LEFT_CENTER, LABEL_COLORS, true);
		int valueBoxX = jobPanelX + 32;
		drawLayeredBox(g, SLIDER_COLORS, true, valueBoxX, 106, 63, 17);
		// The job name is drawn in a fixed colour at x 228, near the middle of the 63-wide value
		// box starting at 198.
		g.setColor(16776960);
		GameScreenCanvas.drawString(g, Game.jobNames[heroes[index].job], expPanelX + 97 - 4 - 31, 115, 3);
		drawDarkPanel(g, expPanelX, 126, 97, 21);
		painter.drawStyledString(g, "经验", expPanelX + 4, 137, GameScreenCanvas.ANCHOR_LEFT_CENTER, LABEL_COLORS, true);
		drawLayeredBox(g, SLIDER_COLORS, true, valueBoxX, 128, 63, 17);
		// The experience label and box share the job row's x positions, one panel lower.
		int expX = expPanelX + 97 - 4 - 31;
		// Two lines: "exp/" sits on y 136 and the amount needed hangs below it.
		drawLabel(g, new StringBuffer().append(heroes[index].expPoints).append("/").toString(), expX, 136, GameScreenCanvas.ANCHOR_BOTTOM_CENTER);
		// level indexes Game.levelExp.
		drawLabel(g, String.valueOf(Game.levelExp[heroes[index].level]), expX, 136, GameScreenCanvas.ANCHOR_TOP_CENTER);
	}

	/**
	 * 角色装备页（动画 + 六个装备格）
	 */
	public static void drawHeroEquipment(Graphics g, Hero[] heroes, int index, int unusedA, int unusedB, Equipment[] equipped, int cursor, int blinkMode) {
		Hero hero = heroes[index];
		int panelX = LEFT + 10;
		drawDarkPanel(g, panelX, 102, 156, 107);
		drawHeroName(g, hero, panelX + 36, 113, 3);
		// The animation is clipped to the panel interior.
		GameScreenCanvas.saveAndClipRect(g, panelX + 2, 122, 152, 87);
		heroAnimations[hero.job].renderAt(g, 0, 0);
		// The animation advances on every call.
		heroAnimations[hero.job].updateAnimation();
		resetClip();
		drawArrowPair(6, panelX + 36, 110, 62, 3, heroes.length > 1 && index != 0, heroes.length > 1 && index < heroes.length - 1);
		int gridX = panelX + 9 - 2;
		// A 3×2 grid of 44×29 cells from (109, 126) lays out equipped[0..5]; the cursor marker
		// comes from this grid.
		drawItemGrid(g, gridX, 126, equipped, false, 0, cursor, false, 0, 3, 2, 44, 29, blinkMode, false, (byte)0, true);
		// Redraws slot 4 at row 2, column 0 of the grid (109, 184). cursor − 4 is 0 only when slot
		// 4 is selected.
		if(equipped[4] != null) {
			drawItemGrid(g, gridX, 184, new Equipment[] { equipped[4] }, false, 0, cursor - 4, false, 0, 1, 1, 44, 29, blinkMode, false, (byte)0, false);
		}

		// Slot 5 is redrawn 44 pixels right, at row 2, column 1.
		if(equipped[5] != null) {
			gridX += 44;
			drawItemGrid(g, gridX, 184, new Equipment[] { equipped[5] }, false, 0, cursor - 5, false, 0, 1, 1, 44, 29, blinkMode, false, (byte)0, false);
		}
	}

	/**
	 * 全屏宽度的底部按钮（只有返回）
	 */
	public static void drawFullWidthBar(Graphics g, byte unusedLeft, byte unusedRight) {
		// Both arguments are ignored. Only the right button (BUTTON_LABELS 2) is drawn, across the
		// whole width, with its bottom at 360.
		drawSplitPanel(g, (byte)-1, (byte)2, 0, 360, 360);
	}

	/**
	 * 竖排六个标签按钮，选中的向左突出
	 */
	public static void drawTabColumn(Graphics g, int x, int y, int selected) {
		// Six tabs, 26 pixels apart, over the 156 pixels ending at y; the column starts 60 pixels
		// left of x.
		int columnX = x - 60;
		int columnY = y - 156;
		// The ui_38 and ui_108 images are loaded inside the loop, on each pass.
		for(int i = 0; i < 6; ++i) {
			int tabY = columnY + i * 26;
			boolean isSelected = selected == i;

			int tabX;
			// The selected tab moves 17 pixels left so it stands out.
			if(isSelected) {
				tabX = columnX - 17;
			} else {
				tabX = columnX;
			}

			drawTabButton(g, tabX, tabY, 100, 20);
			Image icons = Game.loadImage("/ui_38.png");
			int iconWidth = icons.getWidth();
			// ui_38 is read as six equal strips; tab i uses strip i.
			int iconHeight = icons.getHeight() / 6;
			painter.drawImageRegion(icons, 0, iconHeight * i, iconWidth, iconHeight, GameScreenCanvas.combineFlags(false, false), tabX + 2, tabY - 2, GameScreenCanvas.ANCHOR_TOP_LEFT);
			Image titles = Game.loadImage("/ui_108.png");
			int titleWidth = titles.getWidth();
			int titleHeight = titles.getHeight() / 7;
			// The title is pushed back by 17 when selected, so titles line up at columnX + 30.
			int titleX = tabX + 30 + (isSelected ? 17 : 0);
			// TAB_ICON_ORDER picks the ui_108 strip for each position; position 2 uses strip 5.
			painter.drawImageRegion(titles, 0, TAB_ICON_ORDER[i] * titleHeight, titleWidth, titleHeight, GameScreenCanvas.combineFlags(false, false), titleX, tabY + 3, GameScreenCanvas.ANCHOR_TOP_LEFT);
		}
	}

	private static void drawTabButton(Graphics g, int x, int y, int width, int height) {
		// The fill is inset two pixels so the chamfered outlines frame it.
		GameScreenCanvas.drawRectOutline(g, x + 2, y + 2, width - 4, height - 4, true, 11765339);
		// The outer outline uses chamfer 3 and the inner one chamfer 2, one pixel further in.
		drawChamferedRect(g, FRAME_COLORS[0], 3, x, y, width, height);
		drawChamferedRect(g, FRAME_COLORS[1], 2, x + 1, y + 1, width - 2, height - 2);
	}

	/**
	 * 多行文字，行数超出时按页向上滚动
	 *
	 * @param text 文字，'|' 处强制换行
	 * @param lines 可见行数
	 */
	private static void drawScrollingText(Graphics g, String text, int x, int y, int width, int align, int lines) {
		// Null or empty text draws nothing and keeps the cache as it is.
		if(text != null && text.length() != 0) {
			// The cache has one slot, keyed by text, width and line count. A new key splits the
			// text again, goes back to the first line and pauses 15 calls. Drawing two different
			// texts every frame therefore resets both on each call, and neither scrolls.
			if(wrapLinesKey != lines || wrapWidthKey != width || !text.equals(wrapText)) {
				wrapText = text;
				wrappedLines = GameUtil.splitText(text, '|', width);
				wrapLinesKey = lines;
				wrapWidthKey = width;
				wrapStart = 0;
				wrapPixels = 0;
				wrapPauseTicks = 15;
			}

			// Example: three lines of a 12-pixel font give a 36-pixel window.
			int visibleHeight = lines * GameScreenCanvas.fontHeight;
			alignPosition(x, y, width, visibleHeight, align);
			int left = drawX;
			int top = drawY;
			// The clip spans the full screen width but only the window's height.
			GameScreenCanvas.saveAndClipRect(g, 0, top, 360, visibleHeight);
			// If all lines fit, they are drawn still and wrapStart stays 0.
			if(lines >= wrappedLines.length) {
				for(int i = 0; i < lines && wrapStart + i < wrappedLines.length; ++i) {
					// (fontHeight − lineHeight) / 2 centres each line's glyphs in its row.
					GameScreenCanvas.drawString(g, wrappedLines[wrapStart + i], left, (GameScreenCanvas.fontHeight - GameScreenCanvas.lineHeight) / 2 + top + GameScreenCanvas.fontHeight * i, 0);
				}
			} else if(wrapPauseTicks > 0) {
				// While paused the current page is drawn still, and the count drops once per call.
				for(int i = 0; i < lines && wrapStart + i < wrappedLines.length; ++i) {
					GameScreenCanvas.drawString(g, wrappedLines[wrapStart + i], left, GameScreenCanvas.fontHeight * i + top + (GameScreenCanvas.fontHeight - GameScreenCanvas.lineHeight) / 2, 0);
				}

				--wrapPauseTicks;
			} else {
				// Up to two pages are drawn so the next page rises into view while the current one
				// scrolls out.
				for(int i = 0; i < lines * 2 && wrapStart + i < wrappedLines.length; ++i) {
					GameScreenCanvas.drawString(g, wrappedLines[wrapStart + i], left, top - wrapPixels + GameScreenCanvas.fontHeight * i + (GameScreenCanvas.fontHeight - GameScreenCanvas.lineHeight) / 2, 0);
				}

				// Moves 2 pixels per call. For 36 pixels that is 18 moving calls, then the 15-call
				// pause.
				if((wrapPixels += 2) >= visibleHeight) {
					if((wrapStart += lines) >= wrappedLines.length) {
						wrapStart = 0;
					}

					wrapPauseTicks = 15;
					wrapPixels = 0;
				}
			}

			// The full-screen clip is restored through resetClip.
			resetClip();
		}
	}

	/**
	 * 角色战斗属性
	 */
	public static void drawHeroStats(Graphics g, Hero[] heroes, int index) {
		int panelX = LEFT + 75;
		drawDarkPanel(g, panelX, 148, 96, 118);
		String[] labels = {
				"攻击",
				"防御",
				"暴击",
				"命中",
				"闪避",
				"抗性"
		};
		// critChance and evadeRate are divided by 100, so 1550 shows as 15.
		String[] values = {
				new StringBuffer().append(heroes[index].minAttack).append("/").append(heroes[index].maxAttack).toString(),
				new StringBuffer().append(heroes[index].resist).toString(),
				new StringBuffer().append(heroes[index].critChance / 100).toString(),
				new StringBuffer().append(heroes[index].hitRate).toString(),
				new StringBuffer().append(heroes[index].evadeRate / 100).toString(),
				new StringBuffer().append(heroes[index].freezeResist).toString()
		};
		int labelX = panelX + 4;
		// Spreads the six 12-pixel rows over 118 pixels: (118 − 72) / 7 = 6.
		int gap = (118 - labels.length * 12) / (labels.length + 1);
		// The first row is at 154 and each later one 18 pixels lower.
		int rowY = gap + 148;
		int boxX = panelX + 31;
		for(int i = 0; i < labels.length; ++i) {
			painter.drawStyledString(g, labels[i], labelX, rowY, GameScreenCanvas.ANCHOR_TOP_LEFT, TITLE_COLORS, true);
			drawLayeredBox(g, SLIDER_COLORS, true, boxX, rowY, 61, 14);
			drawLabel(g, values[i], boxX + 30, rowY + 7, GameScreenCanvas.ANCHOR_CENTER);
			rowY += gap + 12;
		}
	}

	/**
	 * 屏幕顶部居中的横幅背景
	 */
	public static void drawTopBanner(Graphics g, int unused, int width, int height) {
		g.setColor(8463107);
		// Lines span from LEFT + (176 − width) / 2 to LEFT + (176 + width) / 2; width 100 gives
		// 130 to 230.
		g.drawLine(LEFT + (WIDTH - width) / 2, 0, LEFT + (WIDTH + width) / 2, 0);
		g.drawLine(LEFT + (WIDTH - width) / 2, height - 1, LEFT + (WIDTH + width) / 2, height - 1);
		g.setColor(16770660);
		g.drawLine(LEFT + (WIDTH - width) / 2, 1, LEFT + (WIDTH + width) / 2, 1);
		g.drawLine(LEFT + (WIDTH - width) / 2, height - 2, LEFT + (WIDTH + width) / 2, height - 2);
		g.drawLine(LEFT + (WIDTH - width) / 2, 2, LEFT + (WIDTH + width) / 2, 2);
		g.drawLine(LEFT + (WIDTH - width) / 2, 3, LEFT + (WIDTH + width) / 2, 3);
		g.drawLine(LEFT + (WIDTH - width) / 2, height - 3, LEFT + (WIDTH + width) / 2, height - 3);
		g.drawLine(LEFT + (WIDTH - width) / 2, height - 4, LEFT + (WIDTH + width) / 2, height - 4);
		int bannerX = LEFT + (WIDTH - width) / 2;
		// The fill covers rows 2 to height − 3, over the inner lines.
		int fillHeight = height - 4;
		// settings[2] equal to 1 selects a filled image built with COLOR_SHADOW; any other value
		// gets a plain rectangle fill.
		if(GameMenus.settings[2] == 1) {
			Image fill = GameUtil.createFilledImage(COLOR_SHADOW, 1575178, width, fillHeight);
			painter.drawImage(fill, GameScreenCanvas.combineFlags(false, false), bannerX, 2, GameScreenCanvas.ANCHOR_TOP_LEFT);
		} else {
			GameScreenCanvas.drawRectOutline(g, bannerX, 2, width, fillHeight, true, 1575178);
		}
	}

	/**
	 * Both endpoints are drawn, so the line covers width pixels from x.
	 */
	private static void drawHLine(Graphics g, int x, int y, int width, int color) {
		g.setColor(color);
		g.drawLine(x, y, x + width - 1, y);
	}

	/**
	 * 绘制四角切去 inset + 1 像素的矩形边框
	 */
	private static void drawChamferedRect(Graphics g, int color, int inset, int x, int y, int width, int height) {
		// right and bottom are offsets to the last pixel, one less than the size.
		int right = width - 1;
		int bottom = height - 1;
		g.setColor(color);
		// Each straight side is shortened by inset + 1 at both ends. For inset 1 on a 10×6 box at
		// (0, 0), the top runs from x 2 to 7.
		g.drawLine(inset + 1 + x, y, x + right - (inset + 1), y);
		g.drawLine(inset + 1 + x, y + bottom, x + right - (inset + 1), y + bottom);
		g.drawLine(x, inset + 1 + y, x, y + bottom - (inset + 1));
		g.drawLine(x + right, inset + 1 + y, x + right, y + bottom - (inset + 1));
		// Four diagonals join the shortened sides; in the example the first goes from (2, 0) to
		// (0, 2).
		g.drawLine(inset + 1 + x, y, x, inset + 1 + y);
		g.drawLine(x + right - (inset + 1), y, x + right, inset + 1 + y);
		g.drawLine(x, y + bottom - (inset + 1), inset + 1 + x, y + bottom);
		g.drawLine(x + right, y + bottom - (inset + 1), right + x - (inset + 1), bottom + y);
	}

	/**
	 * Goes through drawNumber, so text is limited to digits, '/', '+', '-', ':' and spaces.
	 */
	private static void drawLabel(Graphics g, String text, int x, int y, int align) {
		drawNumber(text, x, y, align);
	}

	/**
	 * 带底框的多行说明文字
	 */
	private static void drawTextBox(Graphics g, String text, int x, int y, int width, int align, int lines) {
		// Example: two lines of a 12-pixel font give a 30-pixel box.
		int boxHeight = GameScreenCanvas.fontHeight * lines + 6;
		alignPosition(x, y, width, boxHeight, align);
		int left = drawX;
		int top = drawY;
		drawBorderedBox(g, left, top, width, boxHeight);
		// drawScrollingText draws with the current colour, so the colour is set here.
		g.setColor(16777124);
		// Text is inset three pixels on every side and always aligned top-left inside the box.
		drawScrollingText(g, text, left + 3, top + 3, width - 6, 0, lines);
	}

	/**
	 * 用 u_6.png 的图片数字绘制数字串（支持 / + - :）
	 */
	public static void drawNumber(String text, int x, int y, int align) {
		// u_6 is read as 14 equal glyphs in one row.
		Image digits = Game.loadImage("/u_6.png");
		int height = digits.getHeight();
		int glyphWidth = digits.getWidth() / 14;
		// The string is aligned as a whole. "3/10" with 7-pixel glyphs is 28 pixels wide.
		alignPosition(x, y, text.length() * glyphWidth, height, align);
		int glyphX = drawX;
		int glyphY = drawY;
		for(int i = 0; i < text.length(); ++i) {
			char ch = text.charAt(i);
			// Digits map to glyph d + 1, so '0' is the second cell; with 7-pixel glyphs '5' is
			// read from x 42.
			int glyph = ch - 48 + 1;
			if(ch < '0' || ch > '9') {
				// '/', '+', '-' and ':' use glyphs 11 to 14.
				if(ch == '/') {
					glyph = 11;
				} else if(ch == '+') {
					glyph = 12;
				} else if(ch == '-') {
					glyph = 13;
				} else if(ch == ':') {
					glyph = 14;
				}
			}

			// A space leaves a blank but still takes up a glyph's width.
			if(ch != ' ') {
				painter.drawImageRegion(digits, glyph * glyphWidth, 0, glyphWidth, height, GameScreenCanvas.combineFlags(false, false), glyphX, glyphY, GameScreenCanvas.ANCHOR_TOP_LEFT);
			}

			glyphX += glyphWidth;
		}
	}

	/**
	 * 主菜单列表
	 */
	public static void drawMainMenu(Graphics g, int selected) {
		// The panel starts at x 109; rows start 15 pixels further right and are 112 wide.
		int panelX = LEFT + 17;
		painter.drawStepBorder(g, panelX, 104, 142, 162, CARD_COLORS, true);
		int rowX = panelX + 15;
		// Centres the list vertically in the 162-pixel panel. Example: four commands give (162 −
		// 103) >> 1 = 29, so rows start at 133 and are 27 apart.
		int rowY = (162 - (GameMenus.shopCommands.length * 27 - 5) >> 1) + 104;
		int textX = rowX + 56;
		for(int i = 0; i < GameMenus.shopCommands.length; ++i) {
			boolean isSelected = i == selected;

			int[] rowColors = isSelected ? SELECTED_CARD_COLORS : CARD_COLORS_ALT;
			int[] textColors = isSelected ? SELECTED_COLORS : LABEL_COLORS;
			painter.drawNestedBorder(g, rowX, rowY, 112, 22, true, rowColors);
			// shopCommands maps each row to an index in shopLabels.
			painter.drawStyledString(g, GameMenus.shopLabels[GameMenus.shopCommands[i]], textX, rowY + 11, GameScreenCanvas.ANCHOR_CENTER, textColors, true);
			rowY += 27;
		}
	}

	/**
	 * The y argument is ignored; the column always ends at 350 and no tab is selected.
	 */
	private static void drawMenuColumn(Graphics g, int x, int unusedY) {
		drawTabColumn(g, x, 350, -1);
	}

	private static void drawVLine(Graphics g, int x, int y, int height, int color) {
		g.setColor(color);
		g.drawLine(x, y, x, y + height - 1);
	}

	/**
	 * 开启半透明时在区域上叠一层阴影
	 */
	public static void drawShade(Graphics g, int unused, int x, int y, int width, int height) {
		// Draws nothing unless isHighDensity is set.
		if(GameScreenCanvas.isHighDensity) {
			// A new 32×32 tile is built on each call and tiled over the area under a clip.
			drawTiledImage(g, GameUtil.createBlankImage(COLOR_SHADOW, 32, 32), x, y, width, height);
		}
	}

	/**
	 * 左下角标题栏 + 全宽底栏
	 */
	public static void drawTitleBar(Graphics g, String title) {
		// The width comes from the character count: 4 characters at charWidth 12 give 64. It is
		// kept in titleWidth.
		titleWidth = GameScreenCanvas.charWidth * title.length() + 16;
		// Starts at x -1, so the left edge is off screen, and sits at titleY, just above the
		// footer.
		drawTabButton(g, -1, titleY, titleWidth, titleBarHeight);
		painter.drawOutlinedString(g, title, titleWidth / 2, titleY + titleBarHeight / 2, 3, TITLE_BAR_COLORS);
		// FOOTER_HEIGHT is fontHeight × 2 + 12 when that is over 54, otherwise 49. A 16-pixel font
		// gives 44, so 49 is used; a 22-pixel font gives 56.
		drawTabButton(g, 0, 360 - FOOTER_HEIGHT, 360, FOOTER_HEIGHT);
	}

	/**
	 * 在裁剪区内绘制文字，tick * 4 达到宽度后开始横向滚动
	 */
	private static void drawClippedText(Graphics g, String text, int x, int y, int width, int height, int tick) {
		// Four pixels per tick; the text stays still until the offset reaches the width.
		int offset = tick * 4;
		GameScreenCanvas.saveAndClipRect(g, x, y, width, height);
		// Past that point the text runs right to left and repeats every text width + width pixels.
		// Width 118 with 200-pixel text at tick 30 gives 118 − 120 = −2 from x.
		int textX = offset >= width ? x + width - offset % (GameScreenCanvas.font.stringWidth(text) + width) : x;
		GameScreenCanvas.drawString(g, text, textX, y, GameScreenCanvas.ANCHOR_TOP_LEFT);
		GameScreenCanvas.restoreClip(g);
	}

	/**
	 * 用 ui_117.png 的 5 像素宽小数字绘制数字串
	 */
	public static void drawSmallNumber(String text, int x, int y, int align) {
		// Glyphs are 5 pixels wide and read straight from ui_117.
		Image digits = Game.loadImage("/ui_117.png");
		int height = digits.getHeight();
		alignPosition(x, y, text.length() * 5, height, align);
		int glyphX = drawX;
		int glyphY = drawY;
		for(int i = 0; i < text.length(); ++i) {
			char ch = text.charAt(i);
			// Unlike drawNumber, '0' is glyph 0, so '3' is read from x 15.
			int glyph = ch - 48;
			if(glyph < 0 || glyph > 9) {
				// '/', '+', '-' and ':' use glyphs 10 to 13, one below drawNumber's numbering.
				if(ch == '/') {
					glyph = 10;
				} else if(ch == '+') {
					glyph = 11;
				} else if(ch == '-') {
					glyph = 12;
				} else if(ch == ':') {
					glyph = 13;
				}
			}

			if(ch != ' ') {
				painter.drawImageRegion(digits, glyph * 5, 0, 5, height, GameScreenCanvas.combineFlags(false, false), glyphX, glyphY, GameScreenCanvas.ANCHOR_TOP_LEFT);
			}

			glyphX += 5;
		}
	}

	/**
	 * 操作提示转盘，动画按方向偏移
	 *
	 * @param direction 方向（2..6，其余不偏移）
	 */
	public static void drawActionWheel(Graphics g, int direction) {
		int offsetX = 0;
		Image wheel = Game.loadImage("/ui_action.png");
		// The wheel is centred at (180, 141) and the animation sits 30 pixels lower, at (180,
		// 171).
		painter.drawImage(wheel, GameScreenCanvas.combineFlags(false, false), 180, 141, GameScreenCanvas.ANCHOR_CENTER);
		actionAnimator.posX = 180;
		actionAnimator.posY = 171;
		int offsetY;
		// 2 and 4 move 38 right and left; 3 and 5 move 38 up and down; 6 moves 76 down; other
		// values stay centred.
		switch(direction) {
			case 2:
				offsetY = 0;
				offsetX = 38;
				break;
			case 3:
				offsetY = -38;
				break;
			case 4:
				offsetY = 0;
				offsetX = -38;
				break;
			case 5:
				offsetY = 38;
				break;
			case 6:
				offsetY = 76;
				break;
			default:
				offsetY = 0;
				break;
		}

		// The animation advances on every call.
		actionAnimator.renderAt(g, offsetX, offsetY);
		actionAnimator.updateAnimation();
	}

	/**
	 * A three-layer PANEL_COLORS box filled with the last colour.
	 */
	private static void drawDarkPanel(Graphics g, int x, int y, int width, int height) {
		drawLayeredBox(g, PANEL_COLORS, true, x, y, width, height);
	}

	/**
	 * 全屏背景：开启半透明时铺像素块，否则填黑
	 */
	public static void drawFullBackground(Graphics g, int unusedA, int unusedB, int unusedC, int unusedD, int unusedE) {
		// The 24×24 block of Integer.MIN_VALUE is built on first use and rebuilt whenever its
		// first entry has changed.
		if(overlayPixels == null || overlayPixels[0] != Integer.MIN_VALUE) {
			overlayPixels = new int[576];
			for(int i = 0; i < overlayPixels.length; ++i) {
				overlayPixels[i] = Integer.MIN_VALUE;
			}
		}

		GameScreenCanvas.saveAndClipRect(g, 0, 0, 360, 360);
		// settings[2] equal to 1 selects the pixel blocks; any other value gets a solid fill.
		if(GameMenus.settings[2] == 1) {
			// 16 × 24 = 384 pixels, which covers the 360-pixel screen; the clip trims the rest.
			for(int row = 0; row < 16; ++row) {
				for(int col = 0; col < 16; ++col) {
					painter.drawPixelBlock(overlayPixels, col * 24, row * 24, 24, 24, true);
				}
			}
		} else {
			g.setColor(0);
			g.fillRect(0, 0, 360, 360);
		}

		// Undoes the full-screen clip set above.
		resetClip();
	}

	/**
	 * 平铺 ui_18 的边框面板，左上、右上角用 ui_15
	 */
	public static void drawFrame(Graphics g, int x, int y, int width, int height) {
		Image corners = Game.loadImage("/ui_15.png");
		Image tile = Game.loadImage("/ui_18.png");
		int innerX = x + 1;
		int innerY = y + 1;
		int innerWidth = width - 2;
		int innerHeight = height - 2;
		// One extra tile in each direction covers the leftover part, and the clip trims it.
		int cols = innerWidth / tile.getWidth() + 1;
		int rows = innerHeight / tile.getHeight() + 1;
		GameScreenCanvas.saveAndClipRect(g, innerX, innerY, innerWidth, innerHeight);
		for(int row = 0; row < rows; ++row) {
			for(int col = 0; col < cols; ++col) {
				g.drawImage(tile, tile.getWidth() * col + innerX, tile.getHeight() * row + innerY, 0);
			}
		}

		resetClip();
		// An unfilled outline one pixel inside, then darker lines on the left, right and bottom
		// edges.
		GameScreenCanvas.drawRectOutline(g, x + 1, y + 1, width - 2, height - 2, false, 12429134);
		drawVLine(g, x, y, height - 1, 7826220);
		drawVLine(g, x + width - 1, y, height - 1, 7826220);
		drawHLine(g, x, y + height - 1, width - 1, 7826220);
		// The top line starts 14 pixels in and stops 9 short of the right end, where the corner
		// pieces go.
		drawHLine(g, x + 14, y, width - 14 - 9, 7826220);
		// The left corner is the first 14×5 pixels of ui_15.
		painter.drawImageRegion(corners, 0, 0, 14, 5, GameScreenCanvas.combineFlags(false, false), x, y, GameScreenCanvas.ANCHOR_TOP_LEFT);
		// The right corner is the last 11×5 pixels, anchored at x + width with anchor 24.
		painter.drawImageRegion(corners, corners.getWidth() - 11, 0, 11, 5, GameScreenCanvas.combineFlags(false, false), x + width, y, 24);
	}

	/**
	 * 竖直滚动条
	 *
	 * @param position 当前位置
	 * @param count 位置总数（不大于 1 时不画滑块）
	 */
	private static void drawScrollBar(Graphics g, int position, int count, int x, int y, int height) {
		Image cap = Game.loadImage("/UI_30.png");
		// The 9-pixel track is inset three pixels at the top and bottom, between the caps.
		painter.drawNestedBorder(g, x, y + 3, 9, height - 6, true, SCROLL_TRACK_COLORS);
		// The same cap is drawn flipped at the top and upright 7 pixels above the bottom.
		painter.drawImage(cap, GameScreenCanvas.combineFlags(false, true), x, y, GameScreenCanvas.ANCHOR_TOP_LEFT);
		painter.drawImage(cap, GameScreenCanvas.combineFlags(false, false), x, y + height - 7, GameScreenCanvas.ANCHOR_TOP_LEFT);
		// A count of 1 or less gets no thumb.
		if(count > 1) {
			// The thumb travels height − 28 pixels after position passes through GameUtil.clamp
			// between 0 and count − 1. Height 89, count 5, position 2: 61 × 2 / 4 = 30, so y + 37.
			int thumbY = y + 7 + GameUtil.clamp(position, 0, count - 1) * (height - 14 - 15 + 1) / (count - 1);
			Image thumb = Game.loadImage("/UI_29.png");
			painter.drawImage(thumb, GameScreenCanvas.combineFlags(false, false), x + 2, thumbY, GameScreenCanvas.ANCHOR_TOP_LEFT);
		}
	}

	private static void drawBorderedBox(Graphics g, int x, int y, int width, int height) {
		// Fills one pixel inside with infoBoxFillColor, then draws the single ACCENT_COLORS band
		// around it.
		g.setColor(infoBoxFillColor);
		g.fillRect(x + 1, y + 1, width - 2, height - 2);
		drawColorBands(g, ACCENT_COLORS, 1, x, y, width, height);
	}

	/**
	 * 用指定颜色画线，之后恢复原颜色
	 */
	public static void drawColoredLine(Graphics g, int color, int x1, int y1, int x2, int y2) {
		int previousColor = g.getColor();
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
		// The previous colour comes back, so the caller's colour survives the line.
		g.setColor(previousColor);
	}

	/**
	 * Passes update = true, so each call also moves the world's sprites.
	 */
	public static void drawBackground(Graphics g) {
		drawScreen(g, Game.world, true);
	}

	/**
	 * The PANEL_BORDER_COLORS bands, with the last colour filling the inside.
	 */
	public static void drawOutlinedBox(Graphics g, int x, int y, int width, int height) {
		drawLayeredFrame(g, PANEL_BORDER_COLORS, 1, x, y, width, height, true);
	}

	/**
	 * 恢复全屏裁剪区
	 */
	private static void resetClip() {
		// This resets GameMenus.mainGraphics, not the Graphics given to callers. It undoes their
		// saveAndClipRect only when both are the same object.
		GameMenus.mainGraphics.setClip(0, 0, 360, 360);
	}

	/**
	 * 礼包列表（打开进度 + 列表 + 滚动条）
	 *
	 * @param cursor 选中项
	 * @param scroll 列表首行
	 * @param count 礼包数量
	 * @param visibleRows 可见行数
	 */
	public static void drawPackList(Graphics g, int cursor, int scroll, int count, int visibleRows) {
		// Redraws the world and the frame, so this paints a whole screen.
		drawBackground(g);
		drawMainFrame(g, (byte)3, (byte)8, (byte)2);
		drawDarkPanel(g, LEFT + 6, 104, 162, 162);
		// The heading is right-aligned at x 200 and the "opened/total" count starts at 202.
		painter.drawStyledString(g, "打开程度", 200, 116, GameScreenCanvas.ANCHOR_RIGHT_CENTER, HEADER_COLORS, true);
		// The opened count is used for both the text and the gauge.
		int opened = Game.countOpenedPacks();
		int total = Game.packNames.length;
		drawLabel(g, new StringBuffer().append(opened).append("/").append(total).toString(), 202, 116, GameScreenCanvas.ANCHOR_LEFT_CENTER);
		// The gauge reuses colour set 0 and is 146 wide, aligned at x 180.
		drawProgressBar(g, (byte)0, opened, total, 180, 125, 146, GameScreenCanvas.ANCHOR_TOP_CENTER);
		int rowX = LEFT + 11;
		Image check = Game.loadImage("/ui_41.png");
		Image cursorImage = Game.loadImage("/ui_171.png");
		int cursorX = rowX + 5;
		// Rows are 30 pixels apart from 137. Boxes are drawn for every visible row, even past
		// count.
		for(int i = 0; i < visibleRows; ++i) {
			int rowY = i * 30 + 137;
			drawLayeredBox(g, CARD_ACCENT_COLORS, true, rowX, rowY, 143, 28);
			int index = i + scroll;
			// The cursor row gets an outline and a marker even when it is past count.
			if(cursor == index) {
				GameScreenCanvas.drawRectOutline(g, rowX, rowY, 143, 28, false, 16770660);
				painter.drawImage(cursorImage, GameScreenCanvas.combineFlags(false, false), cursorX, rowY + 28 - 5, GameScreenCanvas.ANCHOR_TOP_RIGHT);
			}

			// Only existing packs get a name, centred in the 143×28 row.
			if(index < count) {
				g.setColor(8873111);
				String name = Game.packNames[index];
				GameScreenCanvas.drawString(g, name, rowX + 71, rowY + 14, GameScreenCanvas.ANCHOR_CENTER);
				// Purchased packs get a mark at the row's right side.
				if(Game.giftPurchased[index]) {
					painter.drawImage(check, GameScreenCanvas.combineFlags(false, false), rowX + 143 - 4, rowY + 14, GameScreenCanvas.ANCHOR_RIGHT_CENTER);
				}
			}
		}

		// The bar is as tall as the rows, and its thumb follows the cursor across count positions.
		drawScrollBar(g, cursor, count, rowX + 143 + 2, 137, visibleRows * 30 - 2);
	}

	/**
	 * Fills two pixels inside and draws the SHADOW_COLORS bands on the edge.
	 */
	public static void drawBandedPanel(Graphics g, int x, int y, int width, int height) {
		GameScreenCanvas.drawRectOutline(g, x + 2, y + 2, width - 4, height - 4, true, 11765339);
		drawColorBands(g, SHADOW_COLORS, 1, x, y, width, height);
	}
}
