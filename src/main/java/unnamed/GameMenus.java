/*
 * Runs the game's screens as blocking loops, one frame per pass, for menus, dialogs, cutscenes and
 * the battle view, all through static methods and shared static state. Most loops read input with
 * GameScreenCanvas.updateKeyEdges, act on it, call clearReleasedKeys, draw through MenuPainter,
 * canvasLayer or mainGraphics, and end with flushScreen, which also waits one frame. initTables
 * must fill the command tables before the title, shop and options menus run, and pickPartyMember
 * reads partyPanels, which loadPartyPanels fills. Battle screens share drawBackground, which
 * layers the backdrop, the shake and flash counters, the BattleScene units and the HUD, and it
 * needs loadBattleBackground first. Text routines share colorText, textX and textY with
 * handleControlChar, which reads '|' and '#n' codes.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import me.gall.verdandi.APIBridge;
import me.gall.verdandi.APINotAvailableException;
import me.gall.verdandi.IDevice;

/**
 * Main game menu system. Handles UI screens such as the main menu, shop,
 * inventory, save/load, options and several dialogs and screen effects.
 */
public final class GameMenus {

	public static final int HEIGHT = 220;
	public static final byte FLAG_DEFAULT = 5;

	private static final int STATE_HALL = 0;
	private static final int STATE_BATTLE = 1;
	private static final int STATE_SHOP = 2;
	private static final int STATE_SKILL = 3;
	private static final int STATE_ITEM = 4;
	private static final int STATE_SAVE = 5;
	private static final int STATE_LOAD = 6;
	private static final int STATE_CONFIG = 7;
	private static final int STATE_EXIT = 8;
	private static final int STATE_RANK = 9;
	private static final byte MODE_ONE = 1;
	private static final byte MODE_TWO = 2;
	private static final byte MODE_THREE = 3;
	private static final byte TAB_ONE = 1;
	private static final byte TAB_TWO = 2;
	private static final byte TAB_THREE = 3;
	public static final byte ALIGN_LEFT = 0;
	public static final byte ALIGN_CENTER = 1;
	public static final byte DIR_UP = 0;
	public static final byte DIR_DOWN = 1;
	public static final byte DIR_LEFT = 2;
	public static final byte DIR_RIGHT = 3;
	private static final byte KIND_ONE = 1;
	private static final byte KIND_TWO = 2;
	private static final byte KIND_THREE = 3;
	private static final byte KIND_FOUR = 4;
	private static final byte KIND_FIVE = 5;
	private static final byte KIND_SIX = 6;
	private static final byte KIND_SEVEN = 7;
	private static final byte KIND_EIGHT = 8;
	private static final byte KIND_NINE = 9;
	private static final byte KIND_TEN = 10;
	private static final byte KIND_ELEVEN = 11;
	private static final int KIND_TWELVE = 12;
	private static final int CHOICE_ZERO = 0;
	private static final int CHOICE_ONE = 1;
	private static final int CHOICE_TWO = 2;
	private static final int CHOICE_THREE = 3;
	private static final int CHOICE_FOUR = 4;
	public static final byte SHOP_MAX_TYPE = 6;
	public static final byte SHOP_MIN_TYPE = 0;
	private static final byte FLAG_ONE = 1;
	private static final byte FLAG_TWO = 2;
	private static final byte FLAG_FOUR = 4;
	private static final byte FLAG_EIGHT = 8;
	private static final byte FLAG_SIXTEEN = 16;
	public static final byte SLOT_ZERO = 0;
	public static final byte SLOT_ONE = 1;
	public static final byte SLOT_TWO = 2;
	public static final byte SLOT_THREE = 3;
	public static final byte SLOT_FOUR = 4;
	private static final int COLOR_PANEL = 0x00F4C75A;
	public static final int PAGE_ZERO = 0;
	public static final int PAGE_ONE = 1;
	public static final int PAGE_TWO = 2;
	public static final int PAGE_THREE = 3;
	private static final byte GRID_ZERO = 0;
	private static final byte GRID_ONE = 1;
	private static final byte GRID_MIN = 0;
	public static final int OPT_ZERO = 0;
	public static final int OPT_ONE = 1;
	public static final int OPT_TWO = 2;
	public static final int SIDE_ZERO = 0;
	public static final int SIDE_ONE = 1;
	public static final int SIDE_THREE = 3;
	public static final int COLOR_GOLD = 0x00FFE664;
	public static final int COLOR_GREEN = 0x00157E13;
	public static final int COLOR_BLUE = 0x00F5D587;
	public static final int ROW_HEIGHT = 25;
	public static final byte ICON_ZERO = 0;
	public static final byte ICON_ONE = 1;
	public static final byte ICON_TWO = 2;
	public static final byte ICON_THREE = 3;
	public static final byte ICON_FOUR = 4;
	public static final byte ICON_FIVE = 5;

	/**
	 * Command ids for the title menu. runTitleCommand switches on them, and drawTitleFrame uses
	 * the id as the row of the word strip, so an id must stay below the 12 rows that strip is cut
	 * into.
	 */
	private static final byte TITLE_NEW_GAME = 0;
	private static final byte TITLE_CONTINUE = 1;
	private static final byte TITLE_GAME_CENTER = 2;
	private static final byte TITLE_HELP = 3;
	private static final byte CMD_FOUR = 4;
	private static final byte TITLE_MORE_GAMES = 5;
	private static final byte CMD_SIX = 6;
	private static final byte CMD_SEVEN = 7;
	private static final byte CMD_EIGHT = 8;

	private static final int BAG_ZERO = 0;
	private static final int BAG_ONE = 1;
	private static final int BAG_TWO = 2;
	private static final int BAG_THREE = 3;
	private static final int BAG_FOUR = 4;
	private static final int BAG_FIVE = 5;
	private static final int BAG_SIX = 6;
	public static final int BAG_MAX = 3;

	private static final short BUTTON_FOUR = 4;
	private static final int ROW_ZERO = 0;
	private static final int ROW_ONE = 1;
	private static final int ROW_TWO = 2;
	private static final int ROW_THREE = 3;

	private static final int LIST_LIMIT = 0x0a;

	private static final int LIST_LIMIT_TWO = 0x0a;
	private static final short SORT_ZERO = 0;
	private static final short SORT_ONE = 1;
	private static final short SORT_TWO = 2;
	private static final short SORT_THREE = 3;
	private static final int EQUIP_ZERO = 0;
	private static final int EQUIP_ONE = 1;
	private static final int EQUIP_TWO = 2;
	private static final int EQUIP_THREE = 3;
	private static final int EQUIP_FOUR = 4;
	private static final int EQUIP_FIVE = 5;

	private static final int EQUIP_SIX = 6;
	private static final int EQUIP_SEVEN = 7;

	public static final byte TARGET_ONE = 1;
	public static final byte TARGET_TWO = 2;
	public static final byte TARGET_THREE = 3;
	public static final byte TARGET_FOUR = 4;
	public static final byte TARGET_TWO_B = 2;
	public static final byte TARGET_THREE_B = 3;
	public static final byte TARGET_FIVE = 5;

	private static final short LINK_ZERO = 0;
	private static final short LINK_ONE = 1;
	private static final short LINK_TWO = 2;
	private static final short LINK_THREE = 3;

	public static final byte MENU_ZERO = 0;
	public static final byte MENU_ONE = 1;
	public static final byte MENU_TWO = 2;
	public static final int MENU_THREE = 3;
	public static final int TOP = 0x46;
	/**
	 * One row per particle: [0] x, [1] y, [2] the row of particleCells to draw, [3] horizontal
	 * direction, [4] flag bits that updateParticles flips at random. initParticles allocates it
	 * once, with particleMin rows.
	 */
	private static short[][] particles;
	private static com.a.a.ui.Image particleImage;
	/**
	 * Rows of [x, y, dx, dy] for the story-scene effect. playStoryCg creates it with effectCount
	 * rows and sets it back to null when the scene ends, so updateEffects and resetEffectPoint may
	 * only run while a scene is live.
	 */
	private static short[][] effectPoints;
	/**
	 * Name of the candidate under the target cursor, written by pickTargets and by setCurrentName.
	 */
	private static String currentName;

	static final int BUF_FOUR = 4;
	static final int BUF_FIVE = 5;
	static final int BUF_SIX = 6;
	public static final int ITEM_HEIGHT = 0x36;

	public static int colorDark = 0x00EEDFC0;
	public static int colorRed = 0x00FF0000;

	/**
	 * Current text colour for dialogue and messages. handleControlChar changes it on a '#n' code,
	 * and showDialogue and showMessage first reset it to Game.textColors[0], so a code from an
	 * earlier text does not carry over.
	 */
	public static int colorText = 0x00FDF2BB;
	public static int colorWhite = 0x00FFFFFF;
	/**
	 * Room left in the typeText area, across (textX) and down (textY). Both are static so
	 * handleControlChar can shrink one below a character's size and force the next character onto
	 * a new line or column.
	 */
	public static int textX = 0x0;
	public static int textY = 0x0;
	/**
	 * Page wait for showDialogue: a positive value goes to Game.waitKeyOrTimeout, and anything
	 * else waits in waitKeyWithCursor. It starts at 10000 but showDialogue overwrites it on every
	 * call.
	 */
	public static int textDelay = 0x2710;
	/**
	 * Wall-clock time, from System.currentTimeMillis, at which waitKeyPress last got its answer.
	 */
	public static long lastKeyTime = 0L;
	public static GameScreenCanvas canvasLayer;
	/**
	 * Set while the class loads. The assignment inside stores Game.canvas into canvasLayer before
	 * its graphics are taken, so Game.canvas must already exist when this class is first used.
	 */
	public static com.a.a.ui.Graphics mainGraphics = (canvasLayer = Game.canvas).getGraphics();

	/**
	 * Width of message and confirm boxes, 176. LEFT is therefore (360 - 176) / 2 = 92, and
	 * showMessage wraps its lines at 176 - 1 - 30 = 145 pixels.
	 */
	public static final int WIDTH = Math.min(176, 360);
	public static final int LEFT = (360 - WIDTH) / 2;
	/**
	 * Holds the arrays built by getGradient under a text key. Callers share these arrays, so they
	 * may read them but must not write into them.
	 */
	private static Hashtable gradientCache = new Hashtable();
	public static com.a.a.ui.Image loadingImage1 = null;
	public static com.a.a.ui.Image loadingImage2 = null;
	public static boolean flagT = false;
	/**
	 * When set, showMessage clears the key state once more after it closes, and then clears this
	 * flag.
	 */
	public static boolean messagePending = false;
	public static boolean showDetail = false;
	/**
	 * Prompt sprite drawn by waitKeyWithCursor. It is built once when the class loads; later calls
	 * only move it and restart its animation.
	 */
	private static final Actor cursorSprite = new Actor("/a_button", 0, true);
	public static boolean sceneDrawEnabled = true;
	/**
	 * Null until initTables runs. Holds the title menu rows in display order, each mapped to one
	 * of the command ids above.
	 */
	private static byte[] titleCommands = null;
	private static com.a.a.ui.Image wordImage = null;
	/**
	 * Title background image. runTitleMenu loads it together with wordImage and drops both when it
	 * ends, so the next title menu loads them again.
	 */
	private static com.a.a.ui.Image[] buttonImages = null;
	private static Actor chooserSprite = null;
	/**
	 * Set when the chooser sprite reaches its last frame. From then on drawTitleFrame stops
	 * advancing the sprite until a new selection clears the flag.
	 */
	private static boolean chooserDone = false;

	/**
	 * Command id for each row of the options menu, filled by initTables. drawPopupMenu receives it
	 * together with systemLabels.
	 */
	public static int[] systemCommands = null;
	public static String[] systemLabels = { "\u5373\u65f6\u5b58\u6863", "\u8bfb\u53d6\u8fdb\u5ea6",
			"\u6e38\u620f\u8bbe\u7f6e", "\u9000\u51fa\u6e38\u620f",
			"\u79ef\u5206\u699c\u5355" };
	/**
	 * Snapshot of the current party members, taken by loadPartyPanels. Menus index it by hero
	 * position, and pickPartyMember needs it filled.
	 */
	public static Hero[] partyPanels = null;
	public static boolean patrolsDisabled = false;

	private static String[] cheatLabels = { "\u4fee\u6539\u53d8\u91cf",
			"\u589e\u51cf\u7269\u54c1", "\u589e\u51cf\u88c5\u5907",
			"\u589e\u51cf\u6280\u80fd", "\u4fee\u6539\u7ecf\u9a8c",
			"\u4fee\u6539\u7b49\u7ea7", "\u4fee\u6539\u91d1\u94b1",
			"\u5ffd\u7565\u540d\u602a", "\u5207\u6362\u5173\u5361" };

	/**
	 * Command id for each shop row, filled by initTables and read by runShopMenu.
	 */
	public static int[] shopCommands = null;

	public static String[] shopLabels = { "\u4e09\u500d\u7ecf\u9a8c",
			"\u8d2d\u4e70\u91d1\u94b1", "\u6253\u6298\u5361\u7247",
			"\u5f00\u542f\u98de\u884c", "\u8fde\u5347\u4e09\u7ea7",
			"\u8d2d\u4e70\u88c5\u5907", "\u8d2d\u4e70\u79d8\u7c4d" };
	public static int counterK = 0x0;
	public static int counterL = 0x0;
	/**
	 * Battle floor tile. loadBattleBackground sets it, and drawBackground's flash path may reload
	 * it. drawBackground's normal path reads its width, so the tile must be loaded before that
	 * path runs.
	 */
	private static com.a.a.ui.Image backgroundImage = null;
	/**
	 * Which /b_bat image to use. loadBattleBackground maps anything outside 1..4 to 1, and
	 * loadedBattleBackIndex records the last index that drawBackground loaded.
	 */
	public static int battleBackIndex = 0x0;

	/**
	 * Colour filled behind the floor tiles, taken from loadBattleBackground's table.
	 */
	private static int backgroundColor = 0x0;
	public static boolean flagQ = true;
	/**
	 * Label drawn centred in the battle top bar by drawBackground. The pickers update it with the
	 * option, item or target under the cursor.
	 */
	public static String hoverName = "";
	public static int counterS = 0x0;
	/**
	 * Top-left corner of each of the three battle HUD slots. drawBattleHud rewrites it on every
	 * call, with x = (i + 1) * 45 + i * 60, giving 45, 150 and 255, and y at the top of the bar.
	 * pickTargets reads these x values to slide scrollOffset.
	 */
	static int[][] gridPositions = new int[3][2];
	/**
	 * Fields for the HUD highlight slide. scrollOffset is the x of the highlight moving between
	 * slots, selectedSlot is the slot it heads for, previousSlot is the slot it left, slotChanged
	 * is true while it moves, and scrollLocked records that the start position has already been
	 * taken.
	 */
	static int scrollOffset = 0;
	public static int selectedIndex = 0;
	private static int selectedSlot = 0;
	private static int previousSlot = 0;
	private static boolean slotChanged = false;
	private static boolean scrollLocked = false;

	/**
	 * Battle command labels, indexed by command - 1 in chooseBattleCommand.
	 */
	public static final String tabNames[] = { "\u653b", "\u6280", "\u7269",
			"\u9632", "\u5546", "\u7834" };

	public static int panelX = 180;
	public static int panelY = 164;

	/**
	 * When set, drawBackground lays a shade over the units before it draws the top bar.
	 * chooseBattleCommand sets it while a command is being chosen if settings[2] is 1.
	 */
	public static boolean dimScreen = false;
	/**
	 * When set, drawBackground paints the backdrop black instead of the floor, unless
	 * BattleScene.result is 1. setShakeOn changes it.
	 */
	private static boolean shakeOn = false;
	public static int shakeFrames = 0;
	private static boolean shakeX = false;
	private static boolean shakeY = false;
	public static int flashCount = 0;
	private static int flashColor = 0;
	public static int loadedBattleBackIndex = 0;

	/**
	 * Number of particles that initParticles creates. The four bounds below give where particles
	 * respawn and when they count as off screen.
	 */
	private static short particleMin = 10;

	private static short particleLeft = 0;

	private static short particleTop = 0;

	private static short particleRight = 360;

	private static short particleBottom = 360;

	/**
	 * Source rectangles {x, y, width, height} inside /u_lizi.png, one per particle look.
	 * particles[i][2] picks the row, so it must stay within 0..3.
	 */
	private static final byte[][] particleCells = { { 20, 10, 10, 10 },
			{ 30, 20, 10, 10 }, { 20, 30, 20, 10 }, { 0, 30, 20, 10 } };

	/**
	 * Box {x, y, width, height} the story effect lives in. playStoryCg sets it to the full 360 by
	 * 360 screen.
	 */
	private static int[] effectBounds = null;
	private static int effectCount = 20;
	/**
	 * Motion pattern used by resetEffectPoint and updateEffects: 0, 6 and 7 fall, 1 and 2 rise, 3
	 * bursts from the centre, 4 is a circle and 5 is a spiral.
	 */
	private static int effectType = 0;
	private static int effectSrcX = 0;
	private static int effectSrcY = 0;
	/**
	 * Phase that updateEffects advances by one per call. It wraps at 360 and skips 0.
	 */
	private static int effectAngle = 6;

	/**
	 * [0] is the music volume step, [1] is the vibration switch (on when it equals 1), and [2] is
	 * a display switch that darkens the battle bars and dims the screen while a command is chosen.
	 * Volume is sent as settings[0] * 16, so the default 3 gives 48.
	 */
	public static int[] settings = new int[] { 3, 0, 0 };

	/**
	 * Per-row bounds for the settings editor, which edits only rows 0 and 1: volume 0..6 and
	 * vibration 0..1.
	 */
	public static int[] settingMin = new int[] { 0, 0 };

	public static int[] settingMax = new int[] { 6, 1 };

	/**
	 * Pushes the finished frame to the screen and then waits out the frame time, so a loop that
	 * ends with this call runs at the game's frame rate. If canvasLayer is still null, Game.canvas
	 * is used.
	 */
	public static void flushScreen() {
		if (canvasLayer == null) {
			canvasLayer = Game.canvas;
		}
		canvasLayer.flush();
		Game.waitFrame();

	}

	/**
	 * Repaints the screen that sits under a dialog, chosen by mode: the config screen in config
	 * mode, the battle backdrop while a battle runs, and the map menu background otherwise.
	 * showMessage and showTextBox call it after they close.
	 */
	public static void redrawCurrent() {
		if (Game.configMode) {
			GameConfig.drawBackground();
		} else {
			if (BattleScene.inBattle)
				drawBackground(mainGraphics);
			else
				MenuPainter.drawBackground(mainGraphics);
		}
	}

	/**
	 * Fills the command tables that runTitleMenu, runShopMenu and runOptionsMenu index. It must
	 * run before those menus, because the tables start as null. The order of each array is the
	 * order of the rows on screen.
	 */
	public static void initTables() {

		// Help is listed before the game-center entry, so row 2 runs command 3 and row 3 runs
		// command 2.
		titleCommands = new byte[] { TITLE_NEW_GAME, TITLE_CONTINUE, TITLE_HELP,
				TITLE_GAME_CENTER, TITLE_MORE_GAMES };

		systemCommands = new int[] { 0, 1, 2, 3 };
		// Three shop rows: row 0 runs command 0, row 1 runs command 4 and row 2 runs command 1.
		shopCommands = new int[] { 0, 4, 1 };
	}

	/**
	 * Copies the first memberCount party members into partyPanels and builds four hero animations,
	 * named a_role01f to a_role04f, for MenuPainter. Pair every call with releasePartyPanels,
	 * which releases those animations.
	 */
	private static void loadPartyPanels() {

		partyPanels = new Hero[Game.party.memberCount];
		for (int idx = 0; idx < partyPanels.length; ++idx) {
			partyPanels[idx] = Game.party.members[idx];
		}

		MenuPainter.heroAnimations = new Actor[4];

		for (int idx = 0; idx < MenuPainter.heroAnimations.length; ++idx) {
			MenuPainter.heroAnimations[idx] = new Actor(new StringBuffer()
					.append("a_role0").append((idx + 1)).append("f").toString(), 0, true);
		}
	}

	/**
	 * Undoes loadPartyPanels: it releases each hero animation, empties partyPanels, calls
	 * Game.freeResources(2) and clears glyph cache 0. The null check lets it run even when the
	 * animations were never built.
	 */
	public static void releasePartyPanels() {
		if (MenuPainter.heroAnimations != null) {
			for (int idx = 0; idx < MenuPainter.heroAnimations.length; ++idx) {
				MenuPainter.heroAnimations[idx].release();
			}
		}

		MenuPainter.heroAnimations = null;
		GameUtil.clearArray(partyPanels);
		partyPanels = null;
		Game.freeResources(2);
		canvasLayer.clearGlyphCache(0);
	}

	/**
	 * Main menu: a column of six tabs, moved by keys 1 and 16 with wrap-around (5 wraps to 0).
	 * Select opens the tab's screen in place: 0 skills, 1 equipment, 2 items, 3 reward packs, 4
	 * Game.openSubMenu and 5 options. Tabs 4 and 5 also end this menu. Back leaves the menu.
	 */
	public static void runMainMenu() {
		loadPartyPanels();

		int selected = 0;

		MenuPainter.drawMenuSlide(mainGraphics, 60, 15, true);
		MenuPainter.drawBackground(mainGraphics);
		MenuPainter.drawTabColumn(mainGraphics, 360, 350, 0);
		flushScreen();

		boolean running = true;
		while (running) {
			GameScreenCanvas.updateKeyEdges();

			if (GameScreenCanvas.wasSelectPressed()) {
				switch (selected) {
				// Skill view. cursor[0] is the first visible row and cursor[1] the selected skill
				// of a four-row page. listShown switches between the hero's stats and the skill
				// list. Keys 64 and 4 change the hero, clamped to the party, the menu key opens
				// the list, and back closes the list before it closes the view.
				case 0: {
					int frame = 0;
					int heroIndex = 0;
					Equipment[] skills = partyPanels[0].getSkillItems();
					int[] cursor = { 0, 0 };
					boolean listShown = false;

					while (true) {
						GameScreenCanvas.updateKeyEdges();
						int nextHero;
						// The list takes cursor keys only while it is shown. A move resets the
						// frame count passed to drawItemList.
						if (listShown && moveCursorPaged(cursor, 4, skills.length)) {
							frame = 0;
							nextHero = heroIndex;
						} else if (GameScreenCanvas.isKeyRepeating(64)) {
							nextHero = GameUtil.clamp(heroIndex - 1, 0, partyPanels.length - 1);
						} else if (GameScreenCanvas.isKeyRepeating(4)) {
							nextHero = GameUtil.clamp(heroIndex + 1, 0, partyPanels.length - 1);
						} else if (GameScreenCanvas.wasMenuKeyPressed()) {
							if (!listShown) {
								listShown = true;
								cursor[1] = 0;
								cursor[0] = 0;
								frame = 0;
							}
							nextHero = heroIndex;
						} else {
							if (GameScreenCanvas.wasBackKeyPressed()) {
								if (listShown) {
									listShown = false;
									// Closing the list returns to the stats view and skips drawing
									// for this pass.
									GameScreenCanvas.clearReleasedKeys();
									continue;
								}
								break;
							}
							nextHero = heroIndex;
						}

						GameScreenCanvas.clearReleasedKeys();

						// A hero change resets the list cursor and loads that hero's skills, so
						// the cursor cannot point past a shorter list.
						if (nextHero != heroIndex) {
							Hero hero = partyPanels[nextHero];
							cursor[1] = 0;
							cursor[0] = 0;
							skills = hero.getSkillItems();
						}

						MenuPainter.drawBackground(mainGraphics);
						MenuPainter.drawMainFrame(mainGraphics, (byte) 0, (byte) 5, (byte) 2);
						MenuPainter.drawHeroStatus(mainGraphics, partyPanels, nextHero);

						if (listShown) {
							MenuPainter.drawItemList(mainGraphics, skills, cursor[0], cursor[1], frame);
						} else {
							MenuPainter.drawHeroStats(mainGraphics, partyPanels, nextHero);
						}

						flushScreen();
						frame++;
						// heroIndex is updated only after drawing; the draw calls above already
						// use nextHero.
						heroIndex = nextHero;
					}
					break;
				}

				// Equipment view. slot is one cell of a 2x2 grid: keys 1 and 16 move between slots
				// 0 and 2 or 1 and 3, and keys 64 and 4 move between 0 and 1 or 2 and 3. Select
				// opens the candidate list (choosing), a grid of 2 visible rows by 8 columns whose
				// cursor works as in moveCursorGrid.
				case 1: {
					int frame = 0;
					Hero hero = partyPanels[0];
					int[] cursor = { 0, 0 };
					Equipment[] equipped = hero.getEquipItems();
					Equipment[] candidates = null;

					// Sets each hero animation to its last frame, at a fixed spot, before the loop
					// draws them.
					for (int idx = 0; idx < MenuPainter.heroAnimations.length; ++idx) {
						MenuPainter.heroAnimations[idx].restoreState(
								MenuPainter.heroAnimations[idx].animSet.frames.length - 1,
								false, false, true, MenuPainter.LEFT + 43, 186);
					}

					// Empty Equipment used for the comparison when the cursor sits on an empty
					// cell of the candidate list.
					Equipment empty = new Equipment();
					Equipment current = null;
					boolean choosing = false;
					int slot = 0;
					int heroIndex = 0;

					while (true) {
						GameScreenCanvas.updateKeyEdges();
						if (choosing) {
							if (!moveCursorGrid(cursor, 2, 8, candidates.length)) {
								if (GameScreenCanvas.wasSelectPressed()) {
									Equipment picked = itemAt(candidates, cursor);
									int choice;

									// The menu offered depends on what is picked and what the slot
									// holds, and the answer is then shifted to one meaning: 0 puts
									// picked in the slot, 1 empties the slot, and 2 or -1 does
									// nothing. With only unequip and cancel offered, answer 0
									// becomes 1; with equip and cancel, answer 1 becomes 2. A
									// cancelled menu returns -1, which is never shifted.
									if (picked != null && equipped[slot] != null) {
										choice = chooseFromText(null,
												"\u66ff\u6362|\u5378\u4e0b|\u53d6\u6d88");
									} else if (picked == null && equipped[slot] != null) {
										choice = chooseFromText(null, "\u5378\u4e0b|\u53d6\u6d88");
										if (choice >= 0) {
											choice++;
										}
									} else {
										// Here both picked and the slot are empty, so there is
										// nothing to offer.
										if (picked == null || equipped[slot] != null) {
											GameScreenCanvas.clearReleasedKeys();
											continue;
										}
										choice = chooseFromText(null, "\u88c5\u5907|\u53d6\u6d88");
										if (choice == 1) {
											choice++;
										}
									}

									if (choice == 0 || choice == 1) {
										if (choice == 1) {
											picked = null;
										}

										// hero.canUse with table 2 checks the new piece. On
										// refusal the hero's failReason is shown and the list
										// stays open.
										if (picked != null && !hero.canUse(2, picked)) {
											showMessage(mainGraphics, hero.failReason, -1);
											GameScreenCanvas.clearReleasedKeys();
											continue;
										}

										// After the change, the equipped array and the candidate
										// list are both reloaded from the hero so the screen shows
										// the new state, and the list closes.
										hero.equipItem(slot, picked);
										equipped[slot] = picked;
										equipped = hero.getEquipItems();
										candidates = hero.getEquippableItems(slot);
										choosing = !choosing;
									}
									GameScreenCanvas.clearReleasedKeys();
									continue;
								}

								if (GameScreenCanvas.wasBackKeyPressed()) {
									current = null;
									choosing = false;
								}
							}
						} else {
							if (GameScreenCanvas.wasBackKeyPressed()) {
								break;
							}

							// Only slots below 4 open a list. current keeps the piece worn in the
							// slot, so the comparison panel has a base.
							if (GameScreenCanvas.wasSelectPressed() && slot < 4) {
								choosing = !choosing;
								if (choosing) {
									cursor[1] = 0;
									cursor[0] = 0;
									candidates = hero.getEquippableItems(slot);
								}
								current = hero.getEquipped(slot);
							}

							// slots are laid out as a 2x2 grid; left/right past the edge switches hero
							if (slot == 0) {
								if (!GameScreenCanvas.isKeyJustPressed(1)) {
									if (GameScreenCanvas.isKeyJustPressed(16)) {
										slot = 2;
									} else if (GameScreenCanvas.isKeyJustPressed(64)) {
										// Hero changes stop at the first and last party member,
										// but the hero and the equipped array are reloaded on
										// every such key press.
										if (heroIndex > 0) {
											heroIndex--;
										}
										hero = partyPanels[heroIndex];
										equipped = hero.getEquipItems();
									} else if (GameScreenCanvas.isKeyJustPressed(4)) {
										slot = 1;
									}
								}
							} else if (slot == 1) {
								if (!GameScreenCanvas.isKeyJustPressed(1)) {
									if (GameScreenCanvas.isKeyJustPressed(16)) {
										slot = 3;
									} else if (GameScreenCanvas.isKeyJustPressed(64)) {
										slot = 0;
									} else if (GameScreenCanvas.isKeyJustPressed(4)) {
										if (heroIndex + 1 < partyPanels.length) {
											heroIndex++;
										}
										hero = partyPanels[heroIndex];
										equipped = hero.getEquipItems();
									}
								}
							} else if (slot == 2) {
								if (GameScreenCanvas.isKeyJustPressed(1)) {
									slot = 0;
								} else if (GameScreenCanvas.isKeyJustPressed(64)) {
									if (heroIndex > 0) {
										heroIndex--;
									}
									hero = partyPanels[heroIndex];
									equipped = hero.getEquipItems();
								} else if (GameScreenCanvas.isKeyJustPressed(4)) {
									slot = 3;
								}
							} else if (slot == 3) {
								if (GameScreenCanvas.isKeyJustPressed(1)) {
									slot = 1;
								} else if (GameScreenCanvas.isKeyJustPressed(64)) {
									slot = 2;
								} else if (GameScreenCanvas.isKeyJustPressed(4)) {
									if (heroIndex + 1 < partyPanels.length) {
										heroIndex++;
									}
									hero = partyPanels[heroIndex];
									equipped = hero.getEquipItems();
								}
							}
						}

						GameScreenCanvas.clearReleasedKeys();
						frame++;
						MenuPainter.drawBackground(mainGraphics);
						MenuPainter.drawMainFrame(mainGraphics, (byte) 1, (byte) -1, (byte) 2);
						MenuPainter.drawHeroEquipment(mainGraphics, partyPanels, heroIndex, 3, 2, equipped,
								slot, choosing ? 0 : frame);
						// barMode picks the bottom bar: 7 on an empty candidate cell, 6 on a real
						// item or an occupied slot, and 0 on an empty slot outside the list.
						int barMode;
						if (choosing) {
							// Cells past the end of the list hold no item, so the comparison uses
							// the empty Equipment.
							if (cursor[1] >= candidates.length || slot >= 4) {
								MenuPainter.drawStatCompare(mainGraphics, current, empty);
								MenuPainter.drawItemDetail(mainGraphics, 2, 8, cursor[0], cursor[1], slot,
										candidates, frame, null);
								barMode = 7;
							} else {
								MenuPainter.drawStatCompare(mainGraphics, current, candidates[cursor[1]]);
								MenuPainter.drawItemDetail(mainGraphics, 2, 8, cursor[0], cursor[1], slot,
										candidates, frame, candidates[cursor[1]]);
								barMode = 6;
							}
						} else {
							MenuPainter.drawStatCompare(mainGraphics, null, equipped[slot]);
							MenuPainter.drawHeroLevel(mainGraphics, hero, equipped[slot]);
							if (equipped[slot] == null) {
								barMode = 0;
							} else {
								barMode = 6;
							}
						}
						MenuPainter.drawBottomBar(mainGraphics, (byte) barMode, (byte) 2);

						flushScreen();
					}
					break;
				}

				// Item view with three tabs taken from listForTab. Outside the grid, keys 1 and 16
				// wrap the tab within 0..2, and select or key 4 enters a grid of 6 rows by 5
				// columns. cursor[1] is -1 while no cell is chosen. Inside the grid, key 64 on the
				// first cell, or back, leaves it.
				case 2: {
					int frame = 0;
					int tab = 0;
					Equipment[] items = listForTab(0);
					Equipment selectedItem = null;
					int[] cursor = { 0, -1 };
					boolean inList = false;

					while (true) {
						GameScreenCanvas.updateKeyEdges();
						if (inList) {
							if (cursor[0] == 0 && cursor[1] == 0
									&& GameScreenCanvas.isKeyJustPressed(64)) {
								inList = !inList;
								cursor[1] = -1;
								selectedItem = null;
							} else if (items != null
									&& moveCursorGrid(cursor, 6, 5, items.length)) {
								selectedItem = itemAt(items, cursor);
							} else if (GameScreenCanvas.wasSelectPressed()) {
								boolean refresh;

								if (selectedItem == null) {
									refresh = false;
								} else {
									// Options offered: tab 0 gets equip, sell and back. Other tabs
									// get use, sell and back, except kind-2 items, which get only
									// sell and back. With three options, answer 0 acts, 1 sells
									// and 2 returns. On tab 1 with a kind-2 item, 0 sells and 1
									// returns.
									String prefix = "";
									if (tab == 0) {
										prefix = "\u88c5\u5907|";
									} else if (selectedItem.kind != 2) {
										prefix = "\u4f7f\u7528|";
									}

									int choice = chooseFromText(null, new StringBuffer().append(prefix)
											.append("\u51fa\u552e|\u8fd4\u56de").toString());
									if (choice >= 0 && choice != 2
											&& (tab != 1 || selectedItem.kind != 2 || choice != 1)) {
										if (choice != 1
												&& (tab != 1 || selectedItem.kind != 2 || choice != 0)) {
											switch (tab) {
											// Tab 0 equips the item on a chosen hero. getStatDiff
											// returns null when that hero can't take the item;
											// otherwise the stat changes are previewed, and a
											// confirm equips the item into the slot numbered by
											// its kind.
											case 0: {
												Hero target = pickPartyMember();
												if (target == null) {
													refresh = false;
													break;
												}

												String[] diff = target.getStatDiff(selectedItem);
												if (diff == null) {
													showMessage(Game.graphics, target.failReason, -1);
													refresh = true;
													break;
												}

												if (showPartyMessage(mainGraphics, target, diff, true, true)) {
													target.equipItem(selectedItem.kind, selectedItem);
												}
												refresh = true;
												break;
											}

											case 1: {
												Party.useItem(selectedItem);
												refresh = true;
												break;
											}

											case 2: {
												// Only kind-1 items are used on a chosen hero; other
												// kinds show a message instead.
												if (selectedItem.kind == 1) {
													Hero target = pickPartyMember();
													if (target == null) {
														refresh = false;
														break;
													}

													target.useItem(Game.party, selectedItem);
													refresh = true;
													break;
												}
												showInfo("\u65e0\u6cd5\u4f7f\u7528");
												refresh = true;
												break;
											}

											default:
												refresh = true;
												break;
											}
										} else if (selectedItem.recycleValue <= 0) {
											// A recycle value of 0 or less means the item cannot
											// be sold.
											showInfo("\u65e0\u6cd5\u51fa\u552e");
											refresh = false;
										} else {
											tradeItem(selectedItem, true);
											refresh = true;
										}
									} else {
										refresh = false;
									}
								}

								// After any change the tab's list is rebuilt. If the old cursor
								// now lies past its end, the cursor returns to the first cell.
								if (refresh) {
									items = listForTab(tab);
									if (cursor[1] >= items.length) {
										cursor[0] = 0;
										cursor[1] = 0;
									}

									selectedItem = itemAt(items, cursor);
								}
							} else if (GameScreenCanvas.wasBackKeyPressed()) {
								inList = !inList;
								cursor[1] = -1;
								selectedItem = null;
							}
						} else if (GameScreenCanvas.isKeyJustPressed(1)) {
							tab = GameUtil.wrap(tab - 1, 0, 2);
							items = listForTab(tab);
							cursor[0] = 0;
							cursor[1] = -1;
						} else if (GameScreenCanvas.isKeyJustPressed(16)) {
							tab = GameUtil.wrap(tab + 1, 0, 2);
							items = listForTab(tab);
							cursor[0] = 0;
							cursor[1] = -1;
						} else if (!GameScreenCanvas.wasSelectPressed()
								&& !GameScreenCanvas.isKeyJustPressed(4)) {
							if (GameScreenCanvas.wasBackKeyPressed()) {
								break;
							}
						} else {
							cursor[0] = 0;
							cursor[1] = 0;
							selectedItem = itemAt(items, cursor);
							inList = !inList;
						}

						GameScreenCanvas.clearReleasedKeys();
						frame++;

						MenuPainter.drawBackground(mainGraphics);
						MenuPainter.drawMainFrame(mainGraphics, (byte) 5, (byte) 8, (byte) 2);
						MenuPainter.drawEquipTabs(mainGraphics, 6, 5, tab, cursor[0], cursor[1], items,
								frame, inList);

						flushScreen();
					}
					break;
				}

				// Tabs 4 and 5 below hand over to other screens and also end this menu.
				case 3:
					runRewardList(mainGraphics);
					break;

				case 4:
					Game.openSubMenu();
					running = false;
					break;

				case 5:
					runOptionsMenu(mainGraphics);
					running = false;
					break;

				default:
					break;
				}
			} else if (GameScreenCanvas.wasBackKeyPressed()) {
				running = false;
			} else if (GameScreenCanvas.isKeyRepeating(1)) {
				selected = GameUtil.wrap(selected - 1, 0, 5);
			} else if (GameScreenCanvas.isKeyRepeating(16)) {
				selected = GameUtil.wrap(selected + 1, 0, 5);
			}

			GameScreenCanvas.clearReleasedKeys();
			MenuPainter.drawBackground(mainGraphics);
			MenuPainter.drawTabColumn(mainGraphics, 360, 350, selected);
			flushScreen();
		}

		// Plays the menu slide out, matching the slide-in drawn at the start.
		MenuPainter.drawMenuSlide(mainGraphics, 60, 15, false);
	}

	/**
	 * Shop loop: keys 1 and 16 wrap the row over shopCommands, select runs the command id that row
	 * maps to, and back leaves. Each purchase goes through Game.purchase with its own billing id.
	 * Several commands first check whether the upgrade is already owned and show a message instead
	 * of charging again.
	 */
	public static void runShopMenu() {
		int selected = 0;
		boolean running = true;

		while (running) {
			GameScreenCanvas.updateKeyEdges();

			if (GameScreenCanvas.wasBackKeyPressed()) {
				running = false;
			} else if (GameScreenCanvas.isKeyRepeating(1)) {
				selected = GameUtil.wrap(selected - 1, 0, shopCommands.length - 1);
			} else if (GameScreenCanvas.isKeyRepeating(16)) {
				selected = GameUtil.wrap(selected + 1, 0, shopCommands.length - 1);
			} else if (GameScreenCanvas.wasSelectPressed()) {
				com.a.a.ui.Graphics gr = mainGraphics;

				// Rows map to command ids through shopCommands, so only the ids listed there can
				// be reached.
				switch (shopCommands[selected]) {
				case 0:
					// The exp multiplier stops at 3.
					if (Game.expMultiplier >= 3) {
						showMessage(
								gr,
								"\u5f53\u524d\u7ecf\u9a8c\u4e3a3\u500d|\u5df2\u7ecf\u8fbe\u5230\u4e0a\u9650|\u4e0d\u80fd\u91cd\u590d\u8d2d\u4e70",
								10);
						break;
					}
					Game.purchase(1);
					break;
				case 1:
					Game.purchase(2);
					break;
				case 2:
					// A buyDivisor above 1 means the discount is already active; tradeItem divides
					// buy prices by it.
					if (Game.buyDivisor > 1) {
						showMessage(gr,
								"\u5f53\u524d\u6298\u62635\u6298|\u4e0d\u80fd\u91cd\u590d\u8d2d\u4e70",
								10);
						break;
					}
					Game.purchase(13);
					break;
				case 3:
					// showHelpTip(9, ...) prints tips[1][1][1] after the given prefix.
					if (Game.stepPackOwned) {
						showHelpTip(9, "\u529f\u80fd\u5df2\u5f00\u542f\uff0c", "");
						break;
					}
					Game.purchase(3);
					break;
				case 4: {
					// Level-up command. If any member is within 3 of Game.maxLevel, the player is
					// first asked to raise the cap, which uses billing id 9. A refusal or a failed
					// purchase stops here.
					Hero[] members = Party.getMembersCopy();
					boolean nearCap = false;
					for (int idx = 0; idx < members.length; ++idx) {
						if (members[idx].level >= Game.maxLevel - 3) {
							nearCap = true;
							break;
						}
					}

					if (nearCap) {
						if (!waitAnyKey(
								Game.graphics,
								"\u672a\u83b7\u5f97\u8fde\u5347\u4e09\u7ea7\u529f\u80fd,\u8fde\u5347\u4e09\u7ea7\u5c06\u8fbe\u5230\u7b49\u7ea7\u4e0a\u9650\uff0c\u662f\u5426\u5f00\u542f\u7b49\u7ea7\u4e0a\u9650\uff1f")) {
							showInfo("\u672a\u5f00\u542f\u7b49\u7ea7\u4e0a\u9650\u5c06\u4e0d\u80fd\u83b7\u5f97\u8fde\u5347\u4e09\u7ea7\u529f\u80fd");
							break;
						}

						if (!Game.purchase(9)) {
							showInfo("\u672a\u5f00\u542f\u7b49\u7ea7\u4e0a\u9650\u5c06\u4e0d\u80fd\u83b7\u5f97\u8fde\u5347\u4e09\u7ea7\u529f\u80fd");
							break;
						}
					}

					// The empty loop finds the first member for whom 3 more levels would pass the
					// last index of Game.levelExp. Example: with 51 entries the top index is 50,
					// so a level 47 member passes (50 <= 50) and a level 48 member stops the loop
					// (51 > 50). Billing id 4 is charged only when every member passes; otherwise
					// a message names the member, worded by whether the level is below the top
					// index.
					int idx;
					for (idx = 0; idx < members.length
							&& members[idx].level + 3 <= Game.levelExp.length - 1; ++idx) {
					}

					if (idx >= members.length) {
						Game.purchase(4);
					} else {
						StringBuffer sb = new StringBuffer();
						sb.append(members[idx].name)
								.append("\u5df2\u8fbe\u5230")
								.append(members[idx].level)
								.append("\uff0c");
						if (members[idx].level < Game.levelExp.length - 1) {
							sb.append("\u63a5\u8fd1\u6ee1\u7ea7");
						} else {
							sb.append("\u5df2\u7ecf\u6ee1\u7ea7");
						}

						sb.append("|\u4e0d\u5fc5\u8d2d\u4e70");
						showMessage(Game.graphics, sb.toString(), 15);
					}

					showDetail = false;
					break;
				}
				case 5:
					runInventory(gr, 11, null);
					break;
				case 6:
					runInventory(gr, 12, null);
					break;
				default:
					break;
				}

				GameScreenCanvas.clearReleasedKeys();
			}

			GameScreenCanvas.clearReleasedKeys();

			MenuPainter.drawBackground(mainGraphics);
			MenuPainter.drawMainFrame(mainGraphics, (byte) 7, (byte) 0, (byte) 2);
			MenuPainter.drawMainMenu(mainGraphics, selected);
			flushScreen();
		}
	}

	/**
	 * Waits for select, returning true, or back, returning false. Key state is reset before the
	 * first read. When both keys arrive in one frame, select wins because it is tested second. The
	 * time of the answer is stored in lastKeyTime.
	 */
	private static boolean waitKeyPress() {
		boolean done = false;
		boolean confirmed = false;
		GameScreenCanvas.resetKeyState();

		while (!done) {
			GameScreenCanvas.updateKeyEdges();
			if (GameScreenCanvas.wasBackKeyPressed()) {
				done = true;
				confirmed = false;
			}

			if (GameScreenCanvas.wasSelectPressed()) {
				done = true;
				confirmed = true;
			}

			GameScreenCanvas.clearReleasedKeys();
			Game.waitFrame();
		}

		lastKeyTime = System.currentTimeMillis();
		return confirmed;
	}

	/**
	 * Lets the player pick a hero by name from partyPanels, which must already be filled. Returns
	 * that hero, or null when the list is cancelled.
	 */
	public static Hero pickPartyMember() {
		String[] names = new String[partyPanels.length];
		for (int idx = 0; idx < partyPanels.length; ++idx) {
			names[idx] = partyPanels[idx].name;
		}

		int choice = selectFromList(0, null, names, true, null);
		return choice >= 0 ? partyPanels[choice] : null;
	}

	/**
	 * Loads the battle floor /b_bat<n>.png and its matching fill colour; any index outside 1..4
	 * uses 1.
	 */
	public static void loadBattleBackground() {
		int index = battleBackIndex;
		if (index <= 0 || index > 4) {
			index = 1;
		}

		backgroundImage = Game.loadImage(new StringBuffer().append("/b_bat")
				.append(index).append(".png").toString());
		int[] colors = { 0, 5777943, 5600906, 14734686, 14734686 };
		backgroundColor = colors[index];
	}

	/**
	 * Drops the floor image and calls Game.freeResources(2). Load it again before drawBackground's
	 * normal path runs.
	 */
	public static void releaseBattleBackground() {
		backgroundImage = null;
		Game.freeResources(2);
	}

	/**
	 * Stops the screen jitter and clears the flash colour; flashCount is left as it is.
	 */
	public static void resetShake() {
		shakeFrames = 0;
		shakeX = false;
		shakeY = false;
		flashColor = 0;
	}

	/**
	 * On the first call only, loads the particle sheet and seeds particleMin particles; later
	 * calls keep the existing ones.
	 */
	public static void initParticles() {
		if (particles == null) {
			particleImage = Game.loadImage("/u_lizi.png");
			particles = new short[particleMin][5];

			for (int idx = 0; idx < particles.length; ++idx) {
				resetParticle(idx);
			}
		}
	}

	/**
	 * Moves and draws every particle for one frame; initParticles must have run. Each frame a
	 * particle may reverse its horizontal direction, with a chance set by randomUpTo(30 - cell),
	 * or else may flip its other flag bits. It then drifts sideways by its direction times 1..4
	 * and sinks by randomBetween(2, 2).
	 */
	public static void updateParticles() {
		for (int idx = 0; idx < particles.length; ++idx) {
			if (GameUtil.randomUpTo(30 - particles[idx][2]) == 0) {
				if ((particles[idx][4] & 8) != 0) {
					particles[idx][4] &= 8;
					particles[idx][4] |= 16;
				} else {
					particles[idx][4] &= 16;
					particles[idx][4] |= 8;
				}

				particles[idx][3] *= -1;
			} else if (GameUtil.randomUpTo(50) == 0) {
				if ((particles[idx][4] & 2) != 0) {
					particles[idx][4] &= 2;
					particles[idx][4] |= 4;
				} else {
					particles[idx][4] &= 4;
					particles[idx][4] |= 2;
				}
			}

			particles[idx][0] += particles[idx][3] * GameUtil.randomBetween(1, 4);
			particles[idx][1] += GameUtil.randomBetween(2, 2);

			// A particle still on screen is drawn from its particleCells rectangle. One that has
			// left is not drawn but respawned above the top by resetParticle.
			if (particles[idx][0] + 20 >= particleLeft
					&& particles[idx][1] + 20 <= particleBottom) {
				canvasLayer.drawImageRegion(particleImage,
						particleCells[particles[idx][2]][0],
						particleCells[particles[idx][2]][1],
						particleCells[particles[idx][2]][2],
						particleCells[particles[idx][2]][3],
						GameScreenCanvas.combineFlags(false, false),
						particles[idx][0], particles[idx][1],
						GameScreenCanvas.ANCHOR_TOP_LEFT);
			} else {
				resetParticle(idx);
			}
		}
	}

	public static void noop() {
	}

	/**
	 * Splits options on '|' at width 360 and shows them with selectFromList. The cursor starts at
	 * row 0 with no title, whatever index, title and scene hold.
	 */
	public static int selectFromText(int index, String title,
			String options, boolean cancelable, MapScene scene) {
		return selectFromList(0, title, GameUtil.splitText(options, '|', 360), cancelable, null);
	}

	/**
	 * Vertical choice list: keys 1 and 16 wrap the index over the options, select returns it, and
	 * back returns -1 when cancelable. In battle, each move also puts the option into hoverName
	 * and repaints the battle backdrop, so the top bar names the hovered option. Key state is
	 * reset before the first read.
	 */
	private static int selectFromList(int index, String title,
			String[] options, boolean cancelable, MapScene scene) {
		GameScreenCanvas.resetKeyState();

		boolean choosing = true;
		while (choosing) {
			GameScreenCanvas.updateKeyEdges();

			if (GameScreenCanvas.isKeyJustPressed(1)) {
				--index;
				index = GameUtil.wrap(index, 0, options.length - 1);

				if (BattleScene.inBattle) {
					hoverName = options[index];
					drawBackground(mainGraphics);
				}
			} else if (GameScreenCanvas.isKeyJustPressed(16)) {
				++index;
				index = GameUtil.wrap(index, 0, options.length - 1);

				if (BattleScene.inBattle) {
					hoverName = options[index];
					drawBackground(mainGraphics);
				}
			} else if (GameScreenCanvas.wasSelectPressed()) {
				choosing = false;
			} else if (cancelable && GameScreenCanvas.wasBackKeyPressed()) {
				index = -1;
				choosing = false;
			}

			GameScreenCanvas.clearReleasedKeys();
			MenuPainter.drawChoiceMenu(Game.graphics, index, title, options);
			flushScreen();
		}

		return index;
	}

	/**
	 * Save-slot picker for loading or saving. Keys 1 and 16 step the slot, bounded by
	 * GameUtil.clampTo, and back returns -1. Loading an empty slot shows a message and reopens the
	 * list; saving over a used slot first asks through confirmScroll, and a no reopens the list.
	 * Every reopen starts again at startIndex.
	 */
	public static int chooseSaveSlot(boolean loading, int startIndex,
			boolean[] emptySlots, String[] slotTitles, String[] slotInfos) {
		System.arraycopy(slotInfos, 0, new String[slotTitles.length], 0, slotTitles.length);

		while (true) {
			String title = loading ? "\u8f7d\u5165\u8fdb\u5ea6" : "\u5b58\u50a8\u8fdb\u5ea6";
			int result = -1;
			int frame = 0;
			boolean choosing = true;
			int index = startIndex;

			while (choosing) {
				GameScreenCanvas.updateKeyEdges();

				if (GameScreenCanvas.isKeyRepeating(1)) {
					--index;
					index = GameUtil.clampTo(index, emptySlots.length - 1);
				} else if (GameScreenCanvas.isKeyRepeating(16)) {
					++index;
					index = GameUtil.clampTo(index, emptySlots.length - 1);
				} else if (GameScreenCanvas.wasSelectPressed()) {
					choosing = false;
					result = index;
				} else if (GameScreenCanvas.wasBackKeyPressed()) {
					choosing = false;
					result = -1;
				}

				GameScreenCanvas.clearReleasedKeys();
				++frame;

				MenuPainter.drawBackground(mainGraphics);
				MenuPainter.drawOptionList(mainGraphics, title, index,
						emptySlots, slotTitles, slotInfos, frame);
				flushScreen();
			}

			if (result < 0) {
				return result;
			}

			if (emptySlots[result]) {
				if (loading) {
					showMessage(mainGraphics, "\u5f53\u524d\u8bb0\u5f55\u4e3a\u7a7a", -1);
					continue;
				}
			} else if (!loading
					&& !confirmScroll(mainGraphics, "\u662f\u5426\u8986\u76d6\u5f53\u524d\u8bb0\u5f55\uff1f")) {
				continue;
			}
			return result;
		}
	}

	/**
	 * Battle item chooser: a paged list of four rows drawn over the battle backdrop. On select the
	 * item must pass hero.canUse for its own table; a refusal shows the hero's failReason and
	 * keeps the list open. Returns the item, or null on back.
	 */
	public static Equipment chooseItemFor(Equipment[] items, Hero hero) {
		int[] cursor = { 0, 0 };
		int frame = 0;
		boolean choosing = true;
		Equipment chosen = null;

		while (choosing) {
			GameScreenCanvas.updateKeyEdges();

			if (!moveCursorPaged(cursor, 4, items.length)) {
				if (GameScreenCanvas.wasSelectPressed()) {
					if (cursor[1] < items.length) {
						chosen = items[cursor[1]];
					}

					if (!hero.canUse(chosen.table, chosen)) {
						showMessage(mainGraphics, hero.failReason, 15);
						chosen = null;
					} else {
						choosing = false;
					}
				} else if (GameScreenCanvas.wasBackKeyPressed()) {
					choosing = false;
					chosen = null;
				}
			}

			// The name of the hovered item goes to the battle top bar through hoverName.
			Equipment hovered = items[cursor[1]];
			if (hovered != null) {
				hoverName = hovered.name;
			}

			GameScreenCanvas.clearReleasedKeys();

			drawBackground(mainGraphics);
			MenuPainter.drawSkillSelect(mainGraphics, hero, items,
					cursor[1], cursor[0], 4, frame);
			++frame;
			flushScreen();
		}

		return chosen;
	}

	/**
	 * Returns the item under the grid cursor, or null when cursor[1] is -1 (nothing chosen) or
	 * points at a cell past the end of the list, which moveCursorGrid allows.
	 */
	private static Equipment itemAt(Equipment[] items, int[] cursor) {
		return cursor[1] >= 0 && cursor[1] < items.length ? items[cursor[1]] : null;
	}

	/**
	 * Shows one help line from a table indexed [group][variant][line], chosen by tip number, with
	 * prefix and suffix around it; a null affix counts as empty. Text is shown only when path[0]
	 * is above 0, which among these cases means 7 and 9. Example: tip 9 gives path {1, 1, 1} and
	 * so tips[1][1][1].
	 */
	private static void showHelpTip(int tip, String prefix, String suffix) {
		if (prefix == null) {
			prefix = "";
		}

		if (suffix == null) {
			suffix = "";
		}

		String[][][] tips = {
				{ { "\u70b9\u51fb\u5c4f\u5e55\u5de6\u4e0b\u89d2\uff1a\u8c03\u51fa\u5546\u57ce\u83dc\u5355/\u786e\u5b9a\u64cd\u4f5c",
						"\u70b9\u51fb\u5c4f\u5e55\u53f3\u4e0b\u89d2\uff1a\u8c03\u51fa\u5c5e\u6027\u83dc\u5355/\u53d6\u6d88\u64cd\u4f5c" },
						{ "\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a/\u6e38\u620f\u4e2d\u8c03\u51fa\u5546\u57ce\u83dc\u5355",
								"\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de/\u6e38\u620f\u4e2d\u8c03\u51fa\u89d2\u8272\u5c5e\u6027\u83dc\u5355" } },
				{ { "\u70b9\u51fb\u5c4f\u5e55\u5de6\u4e0a\u89d2\uff1a\u5267\u60c5\u63d0\u793a",
						"\u70b9\u51fb\u5c4f\u5e55\u53f3\u4e0a\u89d2\uff1a\u5f00\u542f/\u5173\u95ed\u767d\u9a6c\u98de\u884c" },
						{ "A\u952e\uff1a\u5267\u60c5\u63d0\u793a", "B\u952e\uff1a\u767d\u9a6c\u98de\u884c" },
						{ "7\u952e\uff1a\u5267\u60c5\u63d0\u793a", "9\u952e\uff1a\u767d\u9a6c\u98de\u884c" } },
				{ { "\u6570\u5b57\u952e2,4,6,8\u952e\u63a7\u5236\u83dc\u5355\u6216\u89d2\u8272\u79fb\u52a8" },
						{ "\u65b9\u5411\u952e\u4e0a\u4e0b\u5de6\u53f3\u63a7\u5236\u83dc\u5355\u6216\u89d2\u8272\u79fb\u52a8" },
						{ "\u65b9\u5411\u952e\u4e0a\u4e0b\u5de6\u53f3\uff08\u6216\u6570\u5b57\u952e2,4,6,8\uff09\u63a7\u5236\u83dc\u5355\u6216\u89d2\u8272\u79fb\u52a8" } } };
		int[] path = new int[3];
		switch (tip) {
		case 0:
			path[0] = 2;
			path[2] = 0;
			path[1] = 1;
			break;

		case 1:
			path[0] = 0;
			path[2] = 0;
			path[1] = 1;
			break;

		case 2:
			path[0] = 0;
			path[2] = 1;
			path[1] = 1;
			break;

		case 7:
			path[0] = 1;
			path[2] = 0;
			path[1] = 1;
			break;

		case 9:
			path[0] = 1;
			path[2] = 1;
			path[1] = 1;
			break;

		default:
			path[0] = -1;
			break;
		}

		if (path[0] > 0) {
			showInfo(new StringBuffer().append(prefix)
					.append(tips[path[0]][path[1]][path[2]])
					.append(suffix).toString());
		}
	}

	/**
	 * Animates the prompt sprite until any key is pressed, then resets the key state before
	 * returning. Mode 0 puts the sprite at (347, 360); other modes use x and y. It draws over the
	 * frame already on screen without clearing it, so callers draw their dialog first.
	 */
	private static void waitKeyWithCursor(com.a.a.ui.Graphics gr, byte mode, int x, int y) {
		boolean waiting = true;

		cursorSprite.setAnimation(0, true);

		if (mode == 0) {
			cursorSprite.posX = 347;
			cursorSprite.posY = 360;
		} else {
			cursorSprite.posX = x;
			cursorSprite.posY = y;
		}

		while (waiting) {
			GameScreenCanvas.updateKeyEdges();
			if (GameScreenCanvas.wasAnyKeyPressed()) {
				waiting = false;
				GameScreenCanvas.resetKeyState();
			}

			cursorSprite.render(gr);
			cursorSprite.updateAnimation();
			flushScreen();
			GameScreenCanvas.clearReleasedKeys();
		}
	}

	public static void showNotice(com.a.a.ui.Graphics gr, int tip) {
		showHelpTip(tip, "", "");
	}

	/**
	 * Runs one of two arrow-scroll animations and blocks until it is done. Mode 0 waits delay
	 * frames, then moves 60 px a frame and stops once offset reaches 494, which takes 9 moving
	 * frames (480 after 8). Mode 1 makes count moves of 80 px; an offset of 760 or more wraps to
	 * offset % 760 + 380, so 800 becomes 420.
	 */
	public static void scrollCredits(com.a.a.ui.Graphics gr, int mode, int delay, int count) {
		int limit;
		int step;
		boolean running;
		int offset;

		if (mode == 0) {
			limit = 494;
			step = 60;
			running = true;
			offset = 0;
		} else {
			limit = 0;
			step = 80;
			running = true;
			offset = 0;
		}

		while (running) {
			if (mode == 1) {
				if (delay > 0) {
					--delay;
				} else {
					offset += step;
					count--;
				}
				if (offset >= 760) {
					offset = offset % 760 + 380;
				}
				drawBackdrop(mode, offset);
				flushScreen();

				if (count <= 0) {
					running = false;
				}
				continue;
			}

			if (mode == 0) {
				if (delay > 0) {
					--delay;
				} else {
					offset += step;
				}

				drawBackdrop(mode, offset);
				flushScreen();

				if (offset >= limit) {
					running = false;
				}
			}
		}
	}

	/**
	 * Draws five frames of the title screen, letting the chooser sprite play on before a command
	 * runs.
	 */
	private static void drawPulse(com.a.a.ui.Graphics gr, int width, int rowHeight,
			int x, int y, int selected) {
		int[] steps = { 0, 1, 2, 1, 0 };

		for (int idx = 0; idx < steps.length; ++idx) {
			drawTitleFrame(gr, width, rowHeight, x, y, selected);
			flushScreen();
		}
	}

	/**
	 * Shop list screen: loads the items of Game.shopLists[listIndex] into a grid of 6 visible rows
	 * by 5 columns, and buys through tradeItem when select lands on an enabled item. Party panels
	 * are loaded for drawing and released when back ends the screen.
	 */
	public static void runInventory(com.a.a.ui.Graphics gr, int listIndex, MapScene scene) {
		loadPartyPanels();
		Equipment[] items = ItemTable.loadItems(Game.shopLists[listIndex][0][0], Game.shopLists[listIndex][1]);

		// Expects at least one item. After the first move, selectedItem follows the cursor and
		// becomes null on empty cells.
		Equipment selectedItem = items[0];
		int[] cursor = { 0, 0 };

		boolean running = true;
		int frame = 0;

		while (running) {
			GameScreenCanvas.updateKeyEdges();
			if (moveCursorGrid(cursor, 6, 5, items.length)) {
				selectedItem = itemAt(items, cursor);
			} else if (GameScreenCanvas.wasSelectPressed() && selectedItem != null
					&& selectedItem.enabled) {
				tradeItem(selectedItem, false);
			} else if (GameScreenCanvas.wasBackKeyPressed()) {
				running = false;
			}

			GameScreenCanvas.clearReleasedKeys();
			++frame;

			MenuPainter.drawScreen(gr, scene, false);
			MenuPainter.drawMainFrame(gr, (byte) 2, (byte) 9, (byte) 2);
			MenuPainter.drawCapacityPanel(gr, cursor[0], cursor[1], items, 6, 5, frame);

			flushScreen();
		}

		releasePartyPanels();
	}

	/**
	 * Shows a picture while lines of text rise into place one at a time. Kind 0 loads the first
	 * picture and keeps animated as passed in; a kind above 0 loads the second picture and turns
	 * the bubble sprite off. Select snaps the rising line into place, and back ends the scene only
	 * after every line has landed. Game.freeResources(2) runs at the end.
	 */
	public static void playCgScene(com.a.a.ui.Graphics gr, int kind, boolean animated, String text) {
		com.a.a.ui.Image picture;
		if (kind == 0) {
			picture = Game.loadImage("/cg_kiss.png");
		} else if (kind > 0) {
			picture = Game.loadImage("/cg_kiss2.png");
			animated = false;
		} else {
			picture = null;
		}
		int height = picture.getHeight();
		// top is a quarter of the spare height, since the minus binds before >>: a 200 px picture
		// gives (360 - 200) >> 2 = 40.
		int top = 360 - height >> 2;
		Actor bubble;
		if (animated) {
			bubble = new Actor("a_actpao", 0, true);
			bubble.posX = 180;
			bubble.posY = height / 2 + top + 17;
		} else {
			bubble = null;
		}
		int bubbleFrame = 0;
		String[] lines = GameUtil.splitText(text, '|', 360);
		if (lines == null) {
			lines = new String[0];
		}
		// Lines are stacked up from the bottom edge, lineHeight apart, with 2 px of margin.
		int firstLineY = 360 - lines.length * GameScreenCanvas.lineHeight
				+ (GameScreenCanvas.lineHeight - GameScreenCanvas.fontHeight) - 2;
		int lineStep = GameScreenCanvas.lineHeight;
		int movingY = 360;
		int[] lineX = new int[lines.length];
		int[] lineY = new int[lines.length];
		for (int idx = 0; idx < lines.length; idx++) {
			lineX[idx] = (360 - GameScreenCanvas.font.stringWidth(lines[idx])) / 2;
			lineY[idx] = idx * lineStep + firstLineY;
		}
		int pictureBottom = top + height;
		int overlap = 0;
		// Finds the line that straddles the picture's bottom edge. Example: with the bottom at
		// 240, a line at 230 and lineHeight 20, overlap is 10, so every line moves up 10 and that
		// line ends at the edge.
		for (int idx = 0; idx < lineY.length; idx++) {
			if (lineY[idx] < pictureBottom && lineY[idx] + GameScreenCanvas.lineHeight > pictureBottom) {
				overlap = lineY[idx] + GameScreenCanvas.lineHeight - pictureBottom;
				break;
			}
		}
		// keep the text lines clear of the picture
		if (overlap > 0) {
			for (int idx = 0; idx < lineY.length; idx++) {
				lineY[idx] -= overlap;
			}
		}
		boolean skip = false;
		int bubbleState = 0;
		byte shown = 0;
		boolean done = false;
		while (!done) {
			GameScreenCanvas.updateKeyEdges();
			if (GameScreenCanvas.wasSelectPressed()) {
				skip = true;
			}
			if (shown >= lines.length && GameScreenCanvas.wasBackKeyPressed()) {
				done = true;
			}
			GameScreenCanvas.clearReleasedKeys();
			MenuPainter.drawBackground(gr);
			for (int idx = 0; idx < shown; idx++) {
				drawOutlinedText(gr, lines[idx], lineX[idx], lineY[idx], 4661540, 12826809,
						GameScreenCanvas.ANCHOR_TOP_LEFT);
			}
			// The current line starts at y 360 and climbs 2 px a frame. When it reaches its rest
			// row, or select was pressed, it counts as shown and the next line starts again from
			// 360.
			if (shown < lines.length) {
				drawOutlinedText(gr, lines[shown], lineX[shown], movingY, 4661540, 12826809,
						GameScreenCanvas.ANCHOR_TOP_LEFT);
				if (movingY > lineY[shown]) {
					if (skip) {
						movingY = 360;
						skip = false;
						shown++;
					} else {
						movingY -= 2;
					}
				} else {
					movingY = 360;
					shown++;
				}
			}
			MenuPainter.drawAnimatedSprite(gr, picture, 180, top, GameScreenCanvas.ANCHOR_TOP_CENTER, animated,
					bubble, bubbleFrame, 2);
			if (shown >= lines.length) {
				MenuPainter.drawOptionButton(gr, (byte) 1, 360, 360, 40);
			}
			flushScreen();
			// The bubble alternates animations: animation 1 starts after 26 frames, animation 0
			// returns after 36 more, and the cycle repeats.
			if (animated) {
				bubbleFrame++;
				if (bubbleState == 0 && bubbleFrame == 26) {
					bubbleFrame = 0;
					bubble.setAnimation(1, true);
					bubbleState = 1;
					continue;
				}
				if (bubbleState == 1 && bubbleFrame == 36) {
					bubbleFrame = 0;
					bubble.setAnimation(0, true);
					bubbleState = 0;
				}
			}
		}
		Game.freeResources(2);
	}

	private static void drawScrollingText(com.a.a.ui.Graphics gr, int offset, String[] lines, int left, int top,
			int width, int height, int outlineColor, int fillColor) {
		int lineSpacing = GameScreenCanvas.fontHeight + 5;
		if (lines != null) {
			int scroll = offset % (lines.length * lineSpacing + 238) - 238;
			GameScreenCanvas.saveAndClipRect(gr, 30, 181, 300, 238);
			for (int idx = 0; idx < lines.length; idx++) {
				if (idx * lineSpacing - scroll > -lineSpacing / 2
						&& idx * lineSpacing - scroll < lineSpacing / 2 + 238) {
					drawOutlinedText(gr, lines[idx], 180, idx * lineSpacing + (181 - scroll), outlineColor,
							fillColor, 3);
				}
			}
			GameScreenCanvas.restoreClip(gr);
		}
	}

	/**
	 * Draws the battle bottom bar and one slot per attacking unit. gridPositions, rewritten on
	 * every call, has three places. A non-zero settings[2] darkens the bar art. For each unit it
	 * draws the portrait (the full image for the selected slot, variant 1 for the others), the HP
	 * and energy gauges with their numbers, and the slot dividers.
	 */
	private static void drawBattleHud(com.a.a.ui.Graphics gr, BattleScene scene) {
		com.a.a.ui.Image barImage = Game.loadImage("/ui_131.png");
		int height = barImage.getHeight();
		int slotHeight = height - 2;
		int barTop = 360 - height + 1;
		for (int idx = 0; idx < gridPositions.length; idx++) {
			gridPositions[idx][0] = (idx + 1) * 45 + idx * 60;
			gridPositions[idx][1] = barTop;
		}
		if (settings[2] != 0) {
			barImage = GameUtil.darkenImage(-872415232, barImage);
		}
		canvasLayer.drawImage(barImage, GameScreenCanvas.combineFlags(false, false), 0, 360, 36);
		canvasLayer.drawImage(barImage, GameScreenCanvas.combineFlags(true, false), 360, 360, 40);
		int width = barImage.getWidth();
		int barHeight = barImage.getHeight();
		// When two bar images do not cover 360 px, the gap in the middle is drawn with lines and a
		// filled or outlined box.
		int gap = 360 - (barImage.getWidth() << 1);
		if (gap > 0) {
			int[] colors = { 7698794, 10161665, 197122 };
			MenuPainter.drawColoredLine(gr, colors[0], width, 359, width + gap, 359);
			MenuPainter.drawColoredLine(gr, colors[1], width, 358, width + gap, 358);
			MenuPainter.drawColoredLine(gr, colors[0], width, 360 - barHeight, width + gap, 360 - barHeight);
			MenuPainter.drawColoredLine(gr, colors[1], width, 360 - barHeight + 1, width + gap, 360 - barHeight + 1);
			if (settings[2] == 1) {
				com.a.a.ui.Image fill = GameUtil.createFilledImage(-872415232, colors[2], gap, barHeight - 4);
				canvasLayer.drawImage(fill, GameScreenCanvas.combineFlags(false, false), width,
						360 - barHeight + 2, GameScreenCanvas.ANCHOR_TOP_LEFT);
			} else {
				GameScreenCanvas.drawRectOutline(gr, width, 360 - barHeight + 2, gap, barHeight - 4, true, colors[2]);
			}
		}
		Helper[] units = scene.attacker.units;
		int count = units.length;
		for (int idx = 0; idx < count; idx++) {
			int x = gridPositions[idx][0];
			int y = gridPositions[idx][1];
			Helper unit = units[idx];
			boolean active = idx == selectedSlot;
			String path = new StringBuffer("/").append(String.valueOf(unit.job + 1)).append(".png").toString();
			com.a.a.ui.Image portrait = active ? Game.loadImage(path) : Game.loadImage(path, 1);
			canvasLayer.drawImage(portrait, GameScreenCanvas.combineFlags(false, false), x + 30,
					y + 1, 17);
			com.a.a.ui.Image gauge = Game.loadImage("/ui_120.png");
			// Gauge width is proportional: a 60 px gauge at 30 of 120 HP shows 60 * 30 / 120 = 15
			// px. The energy gauge is skipped when maxEnergy is 0, which avoids a division by
			// zero.
			canvasLayer.drawImageRegion(gauge, 0, 0, gauge.getWidth() * unit.hp / unit.maxHp,
					gauge.getHeight() / 2, GameScreenCanvas.combineFlags(false, false), x + 3, y + 2 + 15 + 7, 20);
			if (unit.maxEnergy > 0) {
				canvasLayer.drawImageRegion(gauge, 0, gauge.getHeight() / 2, gauge.getWidth() * unit.energy / unit.maxEnergy,
						gauge.getHeight() / 2 + 1, GameScreenCanvas.combineFlags(false, false), x + 3,
						y + 1 + 15 + 16, 20);
			}
			MenuPainter.drawNumber(new StringBuffer().append(unit.hp).append("/").append(unit.maxHp).toString(),
					x + 3, y + 2 + 15, GameScreenCanvas.ANCHOR_TOP_LEFT);
			MenuPainter.drawNumber(new StringBuffer().append(unit.energy).append("/").append(unit.maxEnergy).toString(),
					x + 3, y + 2 + 15 + 10, GameScreenCanvas.ANCHOR_TOP_LEFT);
			drawSeparator(gr, 10292736, 7568235, x, y, y + slotHeight - 1);
			drawSeparator(gr, 10292736, 7568235, x + 60 - 3, y, y + slotHeight - 1);
		}
		// The rage figure is hidden while the highlight slides between slots. Its x leaves 6 px
		// per character plus 6 at the right edge, so "50/100" starts at 360 - 36 - 6 = 318.
		if (!slotChanged) {
			String rage = new StringBuffer().append(units[selectedSlot].rage).append("/")
					.append(units[selectedSlot].maxRage).toString();
			int x = 360 - rage.length() * 6 - 6;
			canvasLayer.drawStyledString(gr, "\u6012\u6c14\uff1a", x, 32, GameScreenCanvas.ANCHOR_RIGHT_CENTER,
					MenuPainter.LABEL_COLORS, true);
			MenuPainter.drawSmallNumber(rage, x, 38, GameScreenCanvas.ANCHOR_LEFT_CENTER);
		}
	}

	/**
	 * Draws a 32 px box that ends at bottom, with the text centred inside it. Three copies shifted
	 * one pixel right and down are drawn in one colour, then the text in colour 0 at the centre,
	 * giving an offset edge.
	 */
	public static void drawCaption(com.a.a.ui.Graphics gr, String text, int bottom) {
		MenuPainter.drawOutlinedBox(gr, 0, bottom - 32, 360, 32);
		int centerY = bottom - 32 + 16;
		gr.setColor(16777215);
		GameScreenCanvas.drawString(gr, text, 181, centerY + 1, 3);
		GameScreenCanvas.drawString(gr, text, 181, centerY, 3);
		GameScreenCanvas.drawString(gr, text, 180, centerY + 1, 3);
		gr.setColor(0);
		GameScreenCanvas.drawString(gr, text, 180, centerY, 3);
	}

	/**
	 * Draws text with a one-pixel ring in outlineColor, made of eight shifted copies, then the
	 * text in fillColor on top. Equal colours skip the ring and save eight draws.
	 */
	public static void drawOutlinedText(com.a.a.ui.Graphics gr, String text, int x, int y, int outlineColor,
			int fillColor, int anchor) {
		if (outlineColor != fillColor) {
			gr.setColor(outlineColor);
			GameScreenCanvas.drawString(gr, text, x + 1, y, anchor);
			GameScreenCanvas.drawString(gr, text, x - 1, y, anchor);
			GameScreenCanvas.drawString(gr, text, x, y + 1, anchor);
			GameScreenCanvas.drawString(gr, text, x, y - 1, anchor);
			GameScreenCanvas.drawString(gr, text, x - 1, y - 1, anchor);
			GameScreenCanvas.drawString(gr, text, x + 1, y - 1, anchor);
			GameScreenCanvas.drawString(gr, text, x - 1, y + 1, anchor);
			GameScreenCanvas.drawString(gr, text, x + 1, y + 1, anchor);
		}
		gr.setColor(fillColor);
		GameScreenCanvas.drawString(gr, text, x, y, anchor);
	}

	/**
	 * Types text one character at a time into an area of areaWidth by areaHeight, either across
	 * (vertical 0) or in columns from right to left (vertical 1). textX and textY count the room
	 * left: when a line or column runs out the next one starts, and when the area is full the page
	 * waits for confirm and restarts. Each character fades in through a five-step gradient, and
	 * select skips the fade for the rest of the page. Nothing is drawn when GameUtil.activeFlag is
	 * set or text is null.
	 */
	public static void typeText(com.a.a.ui.Graphics gr, String text, int vertical, int startX, int startY,
			int areaWidth, int areaHeight, int charWidth, int charHeight) {
		if (!GameUtil.activeFlag && text != null) {
			GameMenus.textX = areaWidth;
			GameMenus.textY = areaHeight;
			int x = vertical == 1 ? startX + areaWidth - charWidth : startX;
			int[] fillColors = getGradient(5, 0, 1035179);
			int[] outlineColors = getGradient(5, 0, 12115);
			int y = startY;
			boolean skip = false;
			for (int idx = 0; idx < text.length(); idx++) {
				// A control code returns how many characters it used. One less is added to idx,
				// because the loop's own increment covers the last one; for "#3" the index moves
				// past the digit.
				int consumed = handleControlChar(text, vertical, charWidth, charHeight, idx);
				if (consumed != 0) {
					consumed--;
					idx += consumed;
				} else {
					if (vertical == 0) {
						if (GameMenus.textX < charWidth) {
							GameMenus.textY -= charHeight;
							GameMenus.textX = areaWidth;
							y += charHeight;
							x = startX;
						}
						if (GameMenus.textY < charHeight) {
							drawContinueHint(gr);
							canvasLayer.flush();
							Game.waitForConfirm();
							Game.inputState.clear();
							GameMenus.textY = areaHeight;
							GameMenus.textX = areaWidth;
							skip = false;
							y = startY;
							x = startX;
						}
					} else {
						if (GameMenus.textY < charHeight) {
							GameMenus.textX -= charWidth;
							GameMenus.textY = areaHeight;
							x -= charWidth;
							y = startY;
						}
						if (GameMenus.textX < charWidth) {
							drawContinueHint(gr);
							canvasLayer.flush();
							Game.waitForConfirm();
							Game.inputState.clear();
							GameMenus.textY = areaHeight;
							GameMenus.textX = areaWidth;
							x = startX + areaWidth - charWidth;
							skip = false;
							y = startY;
						}
					}
					// The fade draws each gradient step with its own flush, then draws the final
					// colours, because the gradient stops short of them.
					if (!skip) {
						for (int step = 0; step < fillColors.length; step++) {
							drawOutlinedText(gr, text.substring(idx, idx + 1), x, y, outlineColors[step],
									fillColors[step], 0);
							GameScreenCanvas.updateKeyEdges();
							if (GameScreenCanvas.wasSelectPressed()) {
								skip = true;
								break;
							}
							GameScreenCanvas.clearReleasedKeys();
							canvasLayer.flush();
						}
						drawOutlinedText(gr, text.substring(idx, idx + 1), x, y, 12115, 1035179, 0);
						flushScreen();
					} else {
						drawOutlinedText(gr, text.substring(idx, idx + 1), x, y, 12115, 1035179, 0);
					}
					if (vertical == 0) {
						GameMenus.textX -= charWidth;
						x += charWidth;
					} else {
						GameMenus.textY -= charHeight;
						y += charHeight;
					}
				}
			}
			drawContinueHint(gr);
			canvasLayer.flush();
			Game.waitForConfirm();
		}
	}

	/**
	 * Types text into the dialogue box under a speaker title bar, starting at x 15 and wrapping at
	 * 334. When a page fills, the screen, the portrait (if portraitIndex names a loaded one) and
	 * the title bar are redrawn and typing restarts at the top. Any key skips the reveal for the
	 * rest of the page. It ends by waiting for a key and resetting the key state.
	 */
	public static void showDialogue(com.a.a.ui.Graphics gr, String speaker, int portraitIndex, int portraitFrame,
			String text, Actor[] portraits, int unused) {
		if (!GameUtil.activeFlag && text != null && text.length() != 0) {
			int boxTop = 360 - MenuPainter.FOOTER_HEIGHT / 2 - GameScreenCanvas.lineHeight - 2;
			int boxHeight = GameScreenCanvas.lineHeight * 2 + 5;
			// A negative delay makes every full page wait on waitKeyWithCursor, which needs a key,
			// rather than on a timeout.
			textDelay = -80;
			MenuPainter.drawTitleBar(gr, speaker);
			colorText = Game.textColors[0];
			int charWidth = GameScreenCanvas.charWidth;
			int charHeight = GameScreenCanvas.fontHeight;
			// padding centres one text row in each half of the box: (boxHeight - 6) / 2 -
			// charHeight.
			int padding = (boxHeight - 6) / 2 - charHeight;
			boolean skip = false;
			int y = boxTop + 3 + padding;
			int x = 15;
			for (int idx = 0; idx < text.length(); idx++) {
				GameScreenCanvas.updateKeyEdges();
				if (GameScreenCanvas.wasAnyKeyPressed()) {
					skip = true;
				}
				GameScreenCanvas.clearReleasedKeys();
				int consumed = handleControlChar(text, 0, charWidth, charHeight, idx);
				if (consumed != 0) {
					consumed--;
					idx += consumed;
				} else {
					if (x + charWidth > 334) {
						y = charHeight + 1 + y;
						x = 15;
					}
					if (y + charHeight > boxTop + boxHeight - 3) {
						canvasLayer.flush();
						if (textDelay > 0) {
							Game.waitKeyOrTimeout(textDelay, 12544);
						} else {
							waitKeyWithCursor(gr, (byte) 0, 0, 0);
						}
						MenuPainter.drawBackground(gr);
						if (portraitIndex >= 0 && portraits[portraitIndex] != null
								&& portraits[portraitIndex].animSet != null) {
							portraits[portraitIndex].animSet.drawFrame(Game.graphics, 328, 281, false, false,
									portraitFrame);
						}
						MenuPainter.drawTitleBar(gr, speaker);
						y = boxTop + 3 + padding;
						skip = false;
						x = 15;
					}
					if (!skip) {
						// reveal the glyph through a growing clip
						for (int scale = 3; scale > 0; scale--) {
							// The clip is a third, a half and then the whole of charWidth + 2
							// wide, with a flush after each, so each glyph appears in three steps.
							GameScreenCanvas.saveAndClipRect(gr, x, y, (charWidth + 2) / scale, (charHeight + 2) / scale);
							gr.setColor(colorText);
							GameScreenCanvas.drawChar(gr, text.charAt(idx), x, y, 0);
							GameScreenCanvas.restoreClip(gr);
							canvasLayer.flush();
						}
						Game.waitFrame();
					} else {
						gr.setColor(colorText);
						GameScreenCanvas.drawChar(gr, text.charAt(idx), x, y, 0);
					}
					x += charWidth + 2;
				}
			}
			canvasLayer.flush();
			waitKeyWithCursor(gr, (byte) 0, 0, 0);
			canvasLayer.resetKeyState();
		}
	}

	/**
	 * Shows text lines centred on black for 60 frames. They fade in over 20 frames through a
	 * gradient, hold at its last colour for 20 frames, and fade out over the last 20 using
	 * colors[59 - frame]. Lines are 24 px apart and centred as a block.
	 */
	public static void flashText(com.a.a.ui.Graphics gr, String text, int unused, boolean flagA, boolean flagB) {
		String[] lines = GameUtil.splitText(text, '|', 360);
		int top = (360 - lines.length * 24) / 2;
		int[] colors = getGradient(20, 0, 16711680);
		for (int frame = 0; frame < 60; frame++) {
			gr.setColor(0);
			gr.fillRect(0, 0, 360, 360);
			gr.setColor(frame < 20 ? colors[frame] : frame < 40 ? colors[19] : colors[59 - frame]);
			for (int idx = 0; idx < lines.length; idx++) {
				GameScreenCanvas.drawString(gr, lines[idx], 180, idx * 24 + top, 3);
			}
			flushScreen();
		}
	}

	/**
	 * Full-screen text reader. Lines wrap at 335 px, and as many rows as fit in 331 px are shown,
	 * e.g. 16 rows at a lineHeight of 20. Key 1 scrolls up, key 16 scrolls down until the last
	 * line is visible, and back closes. centered picks x 180 with anchor 1, or x 10 with anchor 0.
	 */
	public static void showScrollText(com.a.a.ui.Graphics gr, String text, boolean centered) {
		gr.setFont(GameScreenCanvas.font);
		String[] lines = GameUtil.splitText(text, '|', 335);
		int visible = 331 / GameScreenCanvas.lineHeight;
		int first = 0;
		boolean done = false;
		while (!done) {
			GameScreenCanvas.updateKeyEdges();
			if (GameScreenCanvas.isKeyRepeating(1) && first > 0) {
				first--;
			}
			if (GameScreenCanvas.isKeyRepeating(16)) {
				if (first + visible < lines.length) {
					first++;
				}
			} else if (GameScreenCanvas.wasBackKeyPressed()) {
				done = true;
			}
			GameScreenCanvas.clearReleasedKeys();
			gr.setColor(5267261);
			gr.fillRect(0, 0, 360, 360);
			gr.setColor(16041818);
			gr.setColor(4529415);
			gr.drawRect(0, 0, 359, 359);
			gr.setColor(16566161);
			gr.drawRect(1, 1, 357, 357);
			com.a.a.ui.Image corner = Game.loadImage("/ui_07.png");
			canvasLayer.drawImage(corner, 0, 0, 1, GameScreenCanvas.ANCHOR_TOP_LEFT);
			canvasLayer.drawImage(corner, GameScreenCanvas.combineFlags(true, false), 360, 1, 24);
			MenuPainter.drawFullWidthBar(gr, (byte) -1, (byte) 2);
			gr.setColor(16041818);
			for (int row = 0; row < visible && first + row < lines.length; row++) {
				if (centered) {
					GameScreenCanvas.drawString(gr, lines[first + row], 180, GameScreenCanvas.lineHeight * row + 10, 1);
				} else {
					GameScreenCanvas.drawString(gr, lines[first + row], 10, GameScreenCanvas.lineHeight * row + 10, 0);
				}
			}
			flushScreen();
		}
	}

	/**
	 * Draws a number string from a digit strip, centred on centerX, counting 12 px per character
	 * for the centring. Cells: '0'..'9' are 1..10, '/' is 11, '+' is 12, '-' is 13, and the first
	 * character of the one text compared by equals is 14, a wider cell after which drawing stops.
	 * Compact mode uses 12 by 16 cells; otherwise 13 by 19 cells come from the larger strip.
	 * Example: compact "-25" at 100 is 36 wide, starts at x 82 and draws cells 13, 3 and 6.
	 */
	public static void drawDamageNumber(String text, int centerX, int y, boolean compact) {
		com.a.a.ui.Image largeDigits = Game.loadImage("/ui_60.png");
		com.a.a.ui.Image digits = Game.loadImage("/ui_59.png");
		int cellWidth;
		if (compact) {
			cellWidth = 12;
		} else {
			cellWidth = 13;
		}
		int cellHeight = compact ? 16 : 19;
		int missWidth;
		if (compact) {
			missWidth = 35;
		} else {
			missWidth = 39;
		}
		if (!compact) {
			digits = largeDigits;
		}
		int x = centerX - (text.equals("\u95ea\u907f") ? missWidth : text.length() * 12) / 2;
		for (int idx = 0; idx < text.length(); idx++) {
			int cell;
			if (text.charAt(idx) == '-') {
				cell = 13;
			} else if (text.charAt(idx) == '+') {
				cell = 12;
			} else if (text.charAt(idx) == '/') {
				cell = 11;
			} else if (text.charAt(idx) == '\u95ea') {
				cell = 14;
			} else {
				cell = text.charAt(idx) - 48 + 1;
			}
			canvasLayer.drawImageRegion(digits, cell * cellWidth, 0, cell == 14 ? missWidth : cellWidth, cellHeight,
					GameScreenCanvas.combineFlags(false, false), x, y, GameScreenCanvas.ANCHOR_TOP_LEFT);
			if (cell == 14) {
				break;
			}
			x += cellWidth;
		}
	}

	/**
	 * Vibrates and starts a 4-frame jitter. drawBackground pre-decrements shakeFrames, so frames
	 * at counts 3, 2 and 1 shift by -3, +3 and -3 px. The field named shakeY drives the horizontal
	 * shift and shakeX the vertical one.
	 */
	public static void startShake(boolean shakeY, boolean shakeX) {
		GameUtil.vibrate(500);
		shakeFrames = 4;
		GameMenus.shakeX = shakeX;
		GameMenus.shakeY = shakeY;
	}

	/**
	 * Item grid of 3 rows by 5 columns drawn over the battle backdrop. Select on a filled cell
	 * buys through tradeItem, and back leaves. The name of the hovered item goes to the top bar.
	 */
	public static void runItemList(Equipment[] items) {
		int[] cursor = { 0, 0 };
		boolean running = true;
		int frame = 0;

		while (running) {
			GameScreenCanvas.updateKeyEdges();

			if (!moveCursorGrid(cursor, 3, 5, items.length)) {
				if (GameScreenCanvas.wasSelectPressed()) {
					if (cursor[1] < items.length) {
						tradeItem(items[cursor[1]], false);
					}
				} else if (GameScreenCanvas.wasBackKeyPressed()) {
					running = false;
				}
			}

			if (cursor[1] < items.length && cursor[1] >= 0) {
				Equipment hovered = items[cursor[1]];
				if (hovered != null) {
					hoverName = hovered.name;
				}
			}

			GameScreenCanvas.clearReleasedKeys();
			++frame;

			drawBackground(mainGraphics);
			MenuPainter.drawGridPanel(mainGraphics, cursor[0], cursor[1], items, 3, 5, frame, false);

			flushScreen();
		}
	}

	/**
	 * Moves HP and energy bars from the old values to each hero's current ones over 11 frames,
	 * steps 0 to 10, in linear steps: old 40 and new 90 at step 5 show 40 + 50 * 5 / 10 = 65.
	 * Select skips the rest and returns at once; otherwise the method ends in waitKeyPress. oldHp
	 * and oldMp need an entry for each hero.
	 */
	public static void animateRecovery(Hero[] heroes, int[] oldHp, int[] oldMp) {
		int panelHeight = heroes.length * 30 + 10;
		int top = (360 - panelHeight) * 2 / 5;
		GameScreenCanvas.resetKeyState();
		for (int step = 0; step <= 10; step++) {
			GameScreenCanvas.updateKeyEdges();
			if (GameScreenCanvas.wasSelectPressed()) {
				GameScreenCanvas.clearReleasedKeys();
				return;
			}
			GameScreenCanvas.clearReleasedKeys();
			MenuPainter.drawFrame(mainGraphics, 110, top, 140, panelHeight);
			for (int idx = 0; idx < heroes.length; idx++) {
				int rowY = idx * 30 + top + 10 + 4;
				MenuPainter.drawHeroName(mainGraphics, heroes[idx], 120, rowY, 0);
				int hp = oldHp[idx] + (heroes[idx].hp - oldHp[idx]) * step / 10;
				MenuPainter.drawProgressBar(mainGraphics, (byte) 0, hp, heroes[idx].maxHp, 170, rowY, 64, 0);
				String hpText = new StringBuffer().append(hp).append("/").append(heroes[idx].maxHp).toString();
				MenuPainter.drawNumber(hpText, 202, rowY - 1, 33);
				int mpY = rowY + 14;
				int mp = oldMp[idx] + (heroes[idx].energy - oldMp[idx]) * step / 10;
				MenuPainter.drawProgressBar(mainGraphics, (byte) 1, mp, heroes[idx].maxEnergy, 170, mpY, 64, 0);
				MenuPainter.drawNumber(new StringBuffer().append(mp).append("/").append(heroes[idx].maxEnergy).toString(),
						202, mpY - 1, 33);
			}
			flushScreen();
		}
		waitKeyPress();
	}

	/**
	 * Yes/no box whose text wraps at WIDTH - 25 = 151 px and shows 184 / lineHeight rows, scrolled
	 * with keys 1 and 16. Returns true on select and false on back.
	 */
	public static boolean confirmScroll(com.a.a.ui.Graphics gr, String text) {
		boolean confirmed = false;
		String[] lines = GameUtil.splitText(text, '|', WIDTH - 25);
		int visible = 184 / GameScreenCanvas.lineHeight;
		int first = 0;
		while (true) {
			GameScreenCanvas.updateKeyEdges();
			if (GameScreenCanvas.isKeyRepeating(1) && first > 0) {
				first--;
			}
			if (GameScreenCanvas.isKeyRepeating(16) && first + visible < lines.length) {
				first++;
			}
			if (GameScreenCanvas.wasSelectPressed()) {
				confirmed = true;
				return confirmed;
			}
			if (GameScreenCanvas.wasBackKeyPressed()) {
				break;
			}
			GameScreenCanvas.clearReleasedKeys();
			MenuPainter.drawMainFrame(gr, (byte) -2, (byte) 0, (byte) 1);
			for (int row = 0; row < visible; row++) {
				gr.setColor(16041818);
				if (first + row >= lines.length) {
					break;
				}
				GameScreenCanvas.drawString(gr, lines[first + row], 180, GameScreenCanvas.lineHeight * row + 85, 1);
			}
			flushScreen();
		}
		return confirmed;
	}

	/**
	 * Scrollable text box of up to four rows, wrapped at 134 px. Returns false only for text with
	 * no lines; select and back both close it and return true. Arrows show when rows lie above or
	 * below, and the first row takes another colour when it equals one fixed string. redrawCurrent
	 * repaints the screen underneath when the box closes.
	 */
	public static boolean showTextBox(com.a.a.ui.Graphics gr, String title, String text) {
		int rowHeight = Math.max(20, GameScreenCanvas.lineHeight);
		com.a.a.ui.Image arrow = Game.loadImage("/ui_081.png");
		String[] lines = GameUtil.splitText(text, '|', 134);
		boolean result;
		if (lines.length <= 0) {
			result = false;
		} else {
			int visible = Math.min(4, lines.length);
			int boxHeight = visible * rowHeight + 60;
			// boxTop centres the box, since the minus binds before >>: a boxHeight of 140 gives
			// (360 - 140) >> 1 = 110.
			int boxTop = 360 - boxHeight >> 1;
			int first = 0;
			result = false;
			boolean running = true;
			while (running) {
				GameScreenCanvas.updateKeyEdges();
				if (GameScreenCanvas.isKeyRepeating(1)) {
					if (first > 0) {
						first--;
					}
				} else if (GameScreenCanvas.isKeyRepeating(16)) {
					if (first + visible < lines.length) {
						first++;
					}
				} else if (GameScreenCanvas.wasSelectPressed()) {
					running = false;
					result = true;
				} else if (GameScreenCanvas.wasBackKeyPressed()) {
					running = false;
					result = true;
				}
				GameScreenCanvas.clearReleasedKeys();
				MenuPainter.drawOutlinedBox(gr, 100, boxTop, 160, boxHeight);
				if (title != null && title.length() > 0) {
					canvasLayer.drawColoredString(gr, title, 180, boxTop + 10, 17, 1408531);
				}
				gr.setColor(16770660);
				for (int row = 0; row < visible; row++) {
					if (first == 0 && row == 0 && lines[0].equals("\uff08\u5df2\u5b8c\u6210\uff09")) {
						gr.setColor(16711680);
					} else {
						gr.setColor(16770660);
					}
					GameScreenCanvas.drawString(gr, lines[first + row], 180, rowHeight * row + boxTop + 50, 3);
				}
				if (first > 0) {
					canvasLayer.drawImage(arrow, GameScreenCanvas.combineFlags(false, false), 180,
							boxTop + 31, 3);
				}
				if (first + visible < lines.length) {
					canvasLayer.drawImage(arrow, GameScreenCanvas.combineFlags(false, true), 180,
							boxTop + boxHeight - 14, 3);
				}
				flushScreen();
			}
			canvasLayer.resetKeyState();
			redrawCurrent();
		}
		return result;
	}

	/**
	 * Shows a hero's stat changes and waits for an answer. changes holds one string per stat; when
	 * every entry is "0", nothing is shown and true is returned at once. Otherwise returns true on
	 * select and false on back.
	 */
	public static boolean showPartyMessage(com.a.a.ui.Graphics gr, Hero hero,
			String[] changes, boolean flag, boolean compare) {
		int changed = 0;

		for (int idx = 0; idx < changes.length; ++idx) {
			if (changes[idx].equals("0")) {
				continue;
			}

			++changed;
		}

		if (changed == 0) {
			return true;
		}

		MenuPainter.drawHeroAttributes(gr, hero, changes, compare);

		canvasLayer.flush();
		boolean confirmed = waitKeyPress();
		return confirmed;
	}

	/**
	 * Buy or sell dialog. amount runs from 1 up to the limit from party.getItemCount and is moved
	 * by keys 64 and 4. The sell price is recycleValue; the buy price is price / Game.buyDivisor
	 * in integer maths, e.g. 150 / 2 = 75, and the total shown is that times amount. Select trades
	 * through Party.tradeItem and returns true, and back returns false. A limit of 0 or less only
	 * shows a message.
	 */
	private static boolean tradeItem(Equipment item, boolean selling) {
		boolean traded = false;
		Party party = Game.party;
		byte category = item.table;
		int unitPrice = selling ? item.recycleValue : item.price / Game.buyDivisor;
		int maxCount = party.getItemCount(item.id, category, selling);

		if (maxCount <= 0) {
			showMessage(Game.graphics, "\u5df2\u7ecf\u8fbe\u5230\u6700\u5927\u6570\u91cf", 10);
		} else {
			String title = new StringBuffer()
					.append(selling ? "\u51fa\u552e" : "\u8d2d\u4e70")
					.append(item.name).toString();
			int frame = 0;
			boolean choosing = true;
			traded = false;
			int amount = 1;

			while (choosing) {
				GameScreenCanvas.updateKeyEdges();
				if (GameScreenCanvas.isKeyRepeating(64)) {
					if (amount > 1) {
						--amount;
					}
				} else if (GameScreenCanvas.isKeyRepeating(4)) {
					if (amount < maxCount) {
						++amount;
					}
				} else if (GameScreenCanvas.wasSelectPressed()) {
					Party.tradeItem(item, selling, amount);
					choosing = false;
					traded = true;
				} else if (GameScreenCanvas.wasBackKeyPressed()) {
					choosing = false;
					traded = false;
				}

				GameScreenCanvas.clearReleasedKeys();
				// The closing frame is not drawn, so the dialog does not show again after the
				// choice.
				if (choosing) {
					MenuPainter.drawTradeDialog(mainGraphics, title, amount,
							maxCount, unitPrice * amount, selling, frame);
					flushScreen();
				}

				++frame;
			}
		}

		return traded;
	}

	/**
	 * Moves a paged list cursor: cursor[1] is the selected index and cursor[0] the first visible
	 * row. Keys 1 and 16 move by one within 0..count - 1 and scroll the page to keep the selection
	 * visible; with pageSize 4, moving from 3 to 4 with top 0 sets top to 1. Returns true whenever
	 * one of those keys is active, even at an end, so callers skip select and back for that frame.
	 */
	private static boolean moveCursorPaged(int[] cursor, int pageSize, int count) {
		boolean moved = false;
		if (GameScreenCanvas.isKeyRepeating(1)) {
			if (cursor[1] > 0) {
				--cursor[1];

				if (cursor[0] > cursor[1]) {
					--cursor[0];
				}
			}
		} else {
			if (!GameScreenCanvas.isKeyRepeating(16)) {
				return moved;
			}

			if (cursor[1] < count - 1) {
				++cursor[1];

				if (cursor[0] + pageSize <= cursor[1]) {
					++cursor[0];
				}
			}
		}

		return true;
	}

	/**
	 * Moves a grid cursor: cursor[1] is a linear cell index and cursor[0] the first visible row.
	 * The grid holds at least one page of visibleRows by columns cells: 7 items in 6 by 5 give 30
	 * cells in 6 rows, and 37 items give 8 rows. Keys 1 and 16 move by a row, 64 and 4 by a cell,
	 * with 4 running on to the next row, and the top row follows the selection. Cells past count
	 * can be selected, and the return is true whenever an arrow key is active.
	 */
	private static boolean moveCursorGrid(int[] cursor, int visibleRows, int columns, int count) {
		boolean moved = false;
		int cells = Math.max(count, visibleRows * columns);
		int fullRows = cells / columns;
		int rows = (cells % columns == 0 ? 0 : 1) + fullRows;
		if (GameScreenCanvas.isKeyRepeating(1)) {
			if (cursor[1] / columns > 0) {
				cursor[1] -= columns;
				if (cursor[0] > cursor[1] / columns) {
					--cursor[0];
				}
			}
		} else if (GameScreenCanvas.isKeyRepeating(16)) {
			if (cursor[1] / columns + 1 < rows) {
				cursor[1] += columns;
				if (cursor[1] / columns > cursor[0] + visibleRows - 1
						&& cursor[0] + visibleRows < rows) {
					++cursor[0];
				}
			}
		} else if (GameScreenCanvas.isKeyRepeating(64)) {
			if (cursor[1] > 0) {
				--cursor[1];
				if (cursor[0] > cursor[1] / columns) {
					--cursor[0];
				}
			}
		} else {
			if (!GameScreenCanvas.isKeyRepeating(4)) {
				return moved;
			}

			if (cursor[1] + 1 < rows * columns) {
				++cursor[1];
				if (cursor[1] / columns > cursor[0] + visibleRows - 1
						&& cursor[0] + visibleRows < rows) {
					++cursor[0];
				}
			}
		}

		return true;
	}

	/**
	 * Battle target picker. span = min(maxCount, candidates.length) candidates, counted from the
	 * cursor and wrapping round, are marked with effectShown. Select returns every marked
	 * candidate; back, when cancelable, clears the marks and returns null. Keys are ignored while
	 * the HUD highlight slides. No candidates or a maxCount of 0 give an empty array. Marks are
	 * cleared before the result is returned.
	 */
	public static Helper[] pickTargets(Helper[] candidates, int maxCount, boolean cancelable) {
		int count = 0;
		Helper[] team = BattleScene.instance.attacker.units;
		Vector present = new Vector();
		for (int idx = 0; idx < team.length; idx++) {
			if (team[idx] != null) {
				present.addElement(team[idx]);
			}
		}
		Helper[] allies = new Helper[present.size()];
		for (int idx = 0; idx < present.size(); idx++) {
			allies[idx] = (Helper) present.elementAt(idx);
		}
		Helper[] result;
		if (candidates.length != 0 && maxCount != 0) {
			GameScreenCanvas.resetKeyState();
			int span = Math.min(maxCount, candidates.length);
			Vector chosen = new Vector();
			int cursor;
			// If the first candidate is a Hero of job 0 and others exist, the cursor starts on the
			// second one.
			if (candidates[0] instanceof Hero && candidates[0].job == 0 && candidates.length > 1) {
				cursor = 1;
			} else {
				cursor = 0;
			}
			currentName = candidates[cursor].name;
			boolean done = false;
			while (!done) {
				GameScreenCanvas.updateKeyEdges();
				if (!slotChanged) {
					if (GameScreenCanvas.isKeyRepeating(65)) {
						if (--cursor < 0) {
							cursor += candidates.length;
						}
						currentName = candidates[cursor].name;
					} else if (GameScreenCanvas.isKeyRepeating(20)) {
						cursor++;
						cursor %= candidates.length;
						currentName = candidates[cursor].name;
					} else if (GameScreenCanvas.wasSelectPressed()) {
						for (int idx = 0; idx < candidates.length; idx++) {
							if (candidates[idx].effectShown) {
								chosen.addElement(candidates[idx]);
							}
						}
						done = true;
					} else if (cancelable && GameScreenCanvas.wasBackKeyPressed()) {
						for (int idx = 0; idx < candidates.length; idx++) {
							candidates[idx].effectShown = false;
						}
						GameScreenCanvas.clearReleasedKeys();
						return null;
					}
					hoverName = candidates[cursor].name;
				}
				GameScreenCanvas.clearReleasedKeys();
				// mark the span of targets starting at the cursor, wrapping around
				for (int idx = 0; idx < candidates.length; idx++) {
					// Worked case: 5 candidates, span 2, cursor 4. The test clears indices from 2
					// - (5 - 4) = 1 upward that lie outside 4..5, so 1, 2 and 3 are cleared and 4
					// and 0 stay marked.
					if (idx >= span - (candidates.length - cursor) && (idx < cursor || idx >= cursor + span)) {
						candidates[idx].effectShown = false;
					} else {
						candidates[idx].effectShown = true;
					}
				}
				// The backdrop is drawn before the slot logic below, so drawBattleHud has already
				// filled gridPositions.
				drawBackground(Game.graphics);
				// Without cancel, the highlight moves to the ally whose job matches the candidate
				// under the cursor. scrollOffset slides 20 px a frame from the old slot's x - 9
				// toward the new slot's. Example: slot 0 (x 45) to slot 2 (x 255) starts at 36 and
				// arrives after 11 frames, at 256 >= 246.
				if (!cancelable) {
					for (int idx = 0; idx < allies.length; idx++) {
						if (candidates[cursor].job == allies[idx].job) {
							selectedSlot = idx;
							selectedIndex = candidates[cursor].job;
							boolean moving;
							if (selectedSlot != previousSlot) {
								moving = true;
							} else {
								moving = false;
							}
							slotChanged = moving;
							if (moving) {
								if (!scrollLocked) {
									scrollOffset = gridPositions[previousSlot][0] - 9;
									scrollLocked = true;
								}
								if (previousSlot < selectedSlot) {
									if ((scrollOffset += 20) >= gridPositions[selectedSlot][0] - 9) {
										previousSlot = selectedSlot;
										scrollLocked = false;
										slotChanged = false;
									}
								} else if ((scrollOffset -= 20) <= gridPositions[selectedSlot][0] - 9) {
									previousSlot = selectedSlot;
									scrollLocked = false;
									slotChanged = false;
								}
							}
						}
					}
				}
				MapScene.tickTimer();
				flushScreen();
			}
			for (int idx = 0; idx < candidates.length; idx++) {
				candidates[idx].effectShown = false;
			}
			result = new Helper[chosen.size()];
			for (; count < chosen.size(); count++) {
				result[count] = (Helper) chosen.elementAt(count);
			}
		} else {
			result = new Helper[0];
		}
		return result;
	}

	// '|' forces a line break, '#n' switches to text colour n; returns the characters consumed
	private static int handleControlChar(String text, int vertical, int charWidth, int charHeight, int index) {
		int consumed = 0;
		char ch = text.charAt(index);
		// A '|' sets the room left to one pixel below a character, so the next character wraps.
		if (ch == '|') {
			if (vertical == 0) {
				textX = charWidth - 1;
			} else {
				textY = charHeight - 1;
			}
			consumed = 1;
		} else if (ch == '#') {
			// The '#' must be followed by one decimal digit that is a valid index into
			// Game.textColors; anything else throws from Integer.parseInt or from the array
			// access.
			int colorIndex = Integer.parseInt(text.substring(index + 1, index + 2), 10);
			colorText = Game.textColors[colorIndex];
			consumed = 2;
		}
		return consumed;
	}

	/**
	 * Grid chooser of 3 rows by 5 columns over the battle backdrop. Returns the item under the
	 * cursor on select, or null on back or when select lands on a cell past the end.
	 */
	public static Equipment pickItem(Equipment[] items) {
		int[] cursor = { 0, 0 };
		boolean choosing = true;
		int frame = 0;
		Equipment chosen = null;

		while (choosing) {
			GameScreenCanvas.updateKeyEdges();

			if (!moveCursorGrid(cursor, 3, 5, items.length)) {
				if (GameScreenCanvas.wasSelectPressed()) {
					if (cursor[1] < items.length) {
						chosen = items[cursor[1]];
					}

					choosing = false;
				} else if (GameScreenCanvas.wasBackKeyPressed()) {
					choosing = false;
					chosen = null;
				}
			}

			if (cursor[1] < items.length && cursor[1] >= 0) {
				Equipment hovered = items[cursor[1]];
				if (hovered != null) {
					hoverName = hovered.name;
				}
			}

			GameScreenCanvas.clearReleasedKeys();
			drawBackground(mainGraphics);

			MenuPainter.drawGridPanel(mainGraphics, cursor[0], cursor[1], items, 3, 5, frame, true);
			flushScreen();
			++frame;
		}

		return chosen;
	}

	/**
	 * Title screen: starts music 0, loads the background and the word strip if they are not
	 * loaded, and loops with keys 65 and 20 wrapping the row. Select plays a short pulse and then
	 * runTitleCommand; the loop ends only when that returns true. On exit the game state is set to
	 * 0 and the images are dropped and freed.
	 */
	public static void runTitleMenu(com.a.a.ui.Graphics gr) {
		GameUtil.playMusicWithVolume(0, true);
		if (buttonImages == null) {
			buttonImages = new com.a.a.ui.Image[1];
			for (int idx = 0; idx <= 0; idx++) {
				buttonImages[0] = Game.loadImage(new StringBuffer("/c_f").append(1).append(".png").toString());
			}
			wordImage = Game.loadImage("/c_wenzi.png");
		}
		int width = wordImage.getWidth();
		// The word strip is cut into 12 equal rows; the row drawn is the selected command id.
		int rowHeight = wordImage.getHeight() / 12;
		int x = (360 - wordImage.getWidth()) / 2;
		int y = 360 - rowHeight - 10;
		(chooserSprite = new Actor("/c_2", 0, true)).setAnimation(0, true);
		chooserDone = false;
		boolean done = false;
		int selected = 0;
		while (!done) {
			GameScreenCanvas.updateKeyEdges();
			if (GameScreenCanvas.wasSelectPressed()) {
				drawPulse(gr, width, rowHeight, x, y, selected);
				done = runTitleCommand(gr, selected);
				GameScreenCanvas.resetKeyState();
				GameScreenCanvas.clearReleasedKeys();
				continue;
			}
			if (GameScreenCanvas.isKeyRepeating(65)) {
				selected = GameUtil.wrap(selected - 1, 0, titleCommands.length - 1);
				chooserSprite.setAnimation(0, true);
				chooserDone = false;
			} else if (GameScreenCanvas.isKeyRepeating(20)) {
				selected = GameUtil.wrap(selected + 1, 0, titleCommands.length - 1);
				chooserSprite.setAnimation(0, true);
				chooserDone = false;
			}
			GameScreenCanvas.clearReleasedKeys();
			gr.setColor(0);
			gr.fillRect(0, 0, 360, 360);
			drawTitleFrame(gr, width, rowHeight, x, y, selected);
			flushScreen();
		}
		Game.setGameState(0);
		GameUtil.clearArray(buttonImages);
		buttonImages = null;
		wordImage = null;
		Game.freeResources(2);
	}

	/**
	 * Draws the centred title background, the chooser sprite under the word row, and the row of
	 * the word strip for titleCommands[selected]. The sprite advances only until its animation
	 * reaches the last frame, then holds there until a new selection restarts it.
	 */
	private static void drawTitleFrame(com.a.a.ui.Graphics gr, int width, int rowHeight, int x, int y, int selected) {
		gr.drawImage(buttonImages[0], 180, 180, 3);
		chooserSprite.posX = 180;
		chooserSprite.posY = y + 23;
		chooserSprite.renderAt(gr, 0, 0);
		if (!chooserDone) {
			chooserSprite.updateAnimation();
			if (chooserSprite.frameIndex == chooserSprite.animSet.frames[chooserSprite.animation].length - 1) {
				chooserDone = true;
			}
		}
		canvasLayer.drawImageRegion(wordImage, 0, titleCommands[selected] * rowHeight, width, rowHeight,
				GameScreenCanvas.combineFlags(false, false), x, y + 5, GameScreenCanvas.ANCHOR_TOP_LEFT);
	}

	/**
	 * Centred message box. Text wraps at 175 - 30 = 145 px. The box grows over two frames to half
	 * and then three quarters of its size, e.g. 175 / 4 * 2 = 86 and 129 px wide. The full box is
	 * then drawn, with each character placed and '#n' colour codes applied. The method waits for
	 * any key with the prompt below the box, then repaints the screen underneath. With
	 * GameUtil.activeFlag set, or empty text, it only prints to System.err.
	 */
	public static void showMessage(com.a.a.ui.Graphics gr, String text, int duration) {
		if (!GameUtil.activeFlag && text != null && text.length() != 0) {
			int boxWidth = WIDTH - 1;
			String[] lines = GameUtil.splitText(text, '|', boxWidth - 30);
			int boxHeight = GameScreenCanvas.lineHeight * lines.length + 8 + 26;
			int boxX = 360 - boxWidth >> 1;
			int boxY = (360 - boxHeight) * 2 / 5;
			// grow the box in two steps before showing the text
			for (int step = 2; step < 4; step++) {
				MenuPainter.drawOutlinedBox(gr, (360 - boxWidth / 4 * step) / 2, (360 - boxHeight / 4 * step) * 2 / 5,
						boxWidth / 4 * step, boxHeight / 4 * step);
				colorText = Game.textColors[0];
				gr.setColor(colorText);
				flushScreen();
			}
			colorText = Game.textColors[0];
			MenuPainter.drawOutlinedBox(gr, boxX, boxY, boxWidth, boxHeight);
			for (int row = 0; row < lines.length; row++) {
				// measureText skips '#n' codes, so the centring matches the characters actually
				// drawn.
				int x = (360 - measureText(lines[row])) / 2;
				for (int idx = 0; idx < lines[row].length(); idx++) {
					// Only a return of 2 (a '#n' code) skips a character; the text was split on
					// '|', so no '|' is left here.
					if (handleControlChar(lines[row], 0, 0, 0, idx) == 2) {
						idx++;
					} else {
						gr.setColor(colorText);
						GameScreenCanvas.drawChar(gr, lines[row].charAt(idx), x,
								boxY + 4 + GameScreenCanvas.lineHeight / 2 + GameScreenCanvas.lineHeight * row, 6);
						x += GameScreenCanvas.font.charWidth(lines[row].charAt(idx));
					}
				}
			}
			canvasLayer.flush();
			waitKeyWithCursor(gr, (byte) 1, (boxWidth >> 1) + boxX, boxY + boxHeight);
			redrawCurrent();
			canvasLayer.resetKeyState();
			if (messagePending) {
				GameScreenCanvas.resetKeyState();
				messagePending = false;
			}
		} else {
			System.err.println(new StringBuffer("showMessage: ").append(text).toString());
		}
	}

	public static void setShakeOn(boolean shakeOn) {
		GameMenus.shakeOn = shakeOn;
	}

	/**
	 * Runs the title command for the selected row and returns whether the title menu should end.
	 * New game always ends it; continue ends it only when a save loads; help shows the help text
	 * and stays.
	 */
	private static boolean runTitleCommand(com.a.a.ui.Graphics gr, int selected) {
		boolean done = false;
		switch (titleCommands[selected]) {
		case TITLE_NEW_GAME:
			Game.startNewGame();
			done = true;
			break;
		case TITLE_CONTINUE:
			if (Game.loadGame()) {
				done = true;
			}
			break;
		// Calls through APIBridge. When APINotAvailableException is thrown, its stack trace is
		// printed and the menu stays.
		case TITLE_GAME_CENTER:
			try {
				IDevice device = APIBridge.cz();
				device.cA();
				break;
			} catch (APINotAvailableException e) {
				e.printStackTrace();
				break;
			}
		case TITLE_HELP:
			showScrollText(gr, GameUtil.getText((byte) 0), false);
			break;
		// Page viewer: three link images rotate every 25 frames, wrapping within 0..2. Select
		// launches the URL in the Tj1Url application property and stays. Back ends the viewer,
		// calls Game.destroy and ends the title menu.
		case TITLE_MORE_GAMES: {
			com.a.a.ui.Image[] pages = new com.a.a.ui.Image[3];
			for (int idx = 0; idx < pages.length; idx++) {
				pages[idx] = Game.loadImage(new StringBuffer("/link_").append(idx).append(".png").toString());
			}
			int frame = 0;
			boolean running = true;
			int page = 0;
			done = false;
			while (running) {
				GameScreenCanvas.updateKeyEdges();
				if (GameScreenCanvas.wasSelectPressed()) {
					GameMIDlet.launch(MIDlet.appProperty("Tj1Url"));
					done = false;
				} else if (GameScreenCanvas.wasBackKeyPressed()) {
					running = false;
					done = true;
				}
				GameScreenCanvas.clearReleasedKeys();
				MenuPainter.drawDownloadPage(gr, "\u6e29\u99a8\u63d0\u793a\uff1a\u514d\u8d39\u4e0b\u8f7d\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u6e38\u620f\u8fc7\u7a0b\u4e2d\u4f1a\u6536\u53d6\u90e8\u5206\u529f\u80fd\u8d39\uff0c\u5177\u4f53\u8d44\u8d39\u6e38\u620f\u4e2d\u4f1a\u63d0\u793a\u786e\u8ba4\u3002",
						pages, page, frame);
				flushScreen();
				frame++;
				if (frame % 25 == 0) {
					page++;
					page = GameUtil.wrap(page, 0, 2);
				}
			}
			if (done) {
				Game.destroy();
			}
			break;
		}
		case 7: {
			GameMIDlet.launch(GameUtil.getText((byte) 21), false);
			Game.destroy();
			done = true;
			break;
		}
		default:
			break;
		}
		return done;
	}

	/**
	 * Confirm box with the same scrolling layout as confirmScroll but another frame style. Select
	 * returns true unless the pointer is still held, and back returns false.
	 */
	public static boolean waitAnyKey(com.a.a.ui.Graphics gr, String text) {
		boolean confirmed = false;
		// GameUtil.purchase asks with an empty prompt for the ids it has no text for (0, 9, 12, 13, 15).
		String[] lines = text.length() == 0 ? new String[0] : GameUtil.splitText(text, '|', WIDTH - 25);
		int visible = 184 / GameScreenCanvas.lineHeight;
		int first = 0;
		while (true) {
			GameScreenCanvas.updateKeyEdges();
			if (GameScreenCanvas.isKeyRepeating(1) && first > 0) {
				first--;
			}
			if (GameScreenCanvas.isKeyRepeating(16) && first + visible < lines.length) {
				first++;
			}
			if (GameScreenCanvas.wasSelectPressed() && !GameScreenCanvas.pointerHeld) {
				confirmed = true;
				return confirmed;
			}
			if (GameScreenCanvas.wasBackKeyPressed()) {
				break;
			}
			GameScreenCanvas.clearReleasedKeys();
			MenuPainter.drawMainFrame(gr, (byte) -2, (byte) 3, (byte) 1);
			for (int row = 0; row < visible; row++) {
				gr.setColor(16041818);
				if (first + row >= lines.length) {
					break;
				}
				GameScreenCanvas.drawString(gr, lines[first + row], 180, GameScreenCanvas.lineHeight * row + 85, 1);
			}
			flushScreen();
		}
		return confirmed;
	}

	/**
	 * Options menu: keys 1 and 16 wrap over systemCommands, and back closes. Command 0 saves
	 * record 1 and stays; 1 loads and resumes, then closes; 2 opens the settings editor; 3 asks
	 * before changeMap(0, -1, -1, -1) and then closes; 4 and any other id do nothing.
	 */
	private static void runOptionsMenu(com.a.a.ui.Graphics gr) {
		boolean running = true;
		int selected = 0;
		while (running) {
			GameScreenCanvas.updateKeyEdges();
			if (GameScreenCanvas.isKeyRepeating(1)) {
				selected--;
				if (selected < 0) {
					selected = systemCommands.length - 1;
				}
			} else if (GameScreenCanvas.isKeyRepeating(16)) {
				selected = (selected + 1) % systemCommands.length;
			} else if (!GameScreenCanvas.wasBackKeyPressed()) {
				if (GameScreenCanvas.wasSelectPressed()) {
					boolean close;
					switch (systemCommands[selected]) {
					case 0: {
						Game.saveRecord(1);
						close = false;
						break;
					}
					case 1:
						if (Game.loadGame()) {
							Game.resumeLoadedGame();
							close = true;
							break;
						}
						close = false;
						break;
					case 2: {
						// The editor works on a copy. Changes play live but are written to
						// settings only on select; back restores the volume and sound from the
						// stored settings[0].
						int[] values = new int[settings.length];
						System.arraycopy(settings, 0, values, 0, values.length);
						int row = 0;
						int frame = 0;
						boolean editing = true;
						while (editing) {
							GameScreenCanvas.updateKeyEdges();
							if (GameScreenCanvas.isKeyJustPressed(1)) {
								row--;
								row = GameUtil.clamp(row, 0, 1);
							}
							if (GameScreenCanvas.isKeyJustPressed(16)) {
								row++;
								row = GameUtil.clamp(row, 0, 1);
							}
							if (GameScreenCanvas.isKeyJustPressed(64)) {
								// Row 0 (volume) and row 1 (vibration) are clamped to settingMin
								// and settingMax. Volume is sent as value * 16, so step 6 gives
								// 96. Stepping down to 0 stops the sound; stepping up from off
								// turns sound on and sets currentSoundId to 0.
								values[row]--;
								values[row] = GameUtil.clamp(values[row], settingMin[row], settingMax[row]);
								if (row == 0) {
									if (values[0] == 0) {
										GameUtil.soundEnabled = false;
										GameUtil.stopSound();
									} else {
										GameUtil.playCurrentSound();
										GameUtil.setVolume(values[0] * 16);
									}
								}
							}
							if (GameScreenCanvas.isKeyJustPressed(4)) {
								values[row]++;
								values[row] = GameUtil.clamp(values[row], settingMin[row], settingMax[row]);
								if (row == 0) {
									if (!GameUtil.soundEnabled) {
										GameUtil.soundEnabled = true;
										GameUtil.currentSoundId = 0;
									}
									GameUtil.playCurrentSound();
									GameUtil.setVolume(values[0] * 16);
								}
							}
							if (GameScreenCanvas.wasSelectPressed()) {
								for (int idx = 0; idx < values.length; idx++) {
									settings[idx] = values[idx];
									if (settings[0] == 0) {
										GameUtil.soundEnabled = false;
										GameUtil.stopSound();
									}
								}
								// Select commits the values, shows a summary of both switches and
								// saves record 2.
								StringBuffer buffer = new StringBuffer("\u97f3\u4e50\u72b6\u6001\uff1a");
								if (settings[0] > 0) {
									buffer.append("\u5f00");
								} else {
									buffer.append("\u5173");
								}
								buffer.append("\uff0c\u9707\u52a8\u72b6\u6001\uff1a");
								if (settings[1] == 1) {
									buffer.append("\u5f00");
								} else {
									buffer.append("\u5173");
								}
								showInfo(buffer.append("|\u8bbe\u7f6e\u83dc\u5355\u4e2d\u5de6\u53f3\u952e\u53ef\u4fee\u6539\u97f3\u4e50\u53ca\u9707\u52a8\u72b6\u6001")
										.toString());
								Game.saveRecord(2);
								editing = false;
							}
							if (GameScreenCanvas.wasBackKeyPressed()) {
								GameUtil.setVolume(settings[0] * 16);
								if (settings[0] <= 0) {
									GameUtil.soundEnabled = false;
									GameUtil.stopSound();
								} else {
									GameUtil.soundEnabled = true;
									GameUtil.playCurrentSound();
								}
								editing = false;
							}
							GameScreenCanvas.clearReleasedKeys();
							MenuPainter.drawBackground(gr);
							MenuPainter.drawMainFrame(gr, (byte) 4, (byte) 0, (byte) 1);
							MenuPainter.drawSettings(gr, values, row, frame);
							flushScreen();
							frame++;
						}
						close = false;
						break;
					}
					case 3:
						if (confirmScroll(gr, "\u662f\u5426\u786e\u5b9a\u9000\u56de\u4e3b\u83dc\u5355?")) {
							Game.changeMap(0, -1, -1, -1);
							close = true;
							break;
						}
						close = false;
						break;
					case 4:
						close = false;
						break;
					default:
						close = false;
						break;
					}
					if (!close) {
						running = true;
					} else {
						running = false;
					}
				}
			} else {
				running = false;
			}
			GameScreenCanvas.clearReleasedKeys();
			MenuPainter.drawBackground(gr);
			MenuPainter.drawMainFrame(gr, (byte) 4, (byte) 0, (byte) 2);
			MenuPainter.drawPopupMenu(gr, systemCommands, systemLabels, selected);
			flushScreen();
		}
	}

	/**
	 * Draws a vertical divider 3 px wide: outer colour, inner colour, outer colour.
	 */
	private static void drawSeparator(com.a.a.ui.Graphics gr, int outerColor, int innerColor, int x, int top, int bottom) {
		for (int offset = 0; offset < 3; offset++) {
			MenuPainter.drawColoredLine(gr, offset == 1 ? innerColor : outerColor, x + offset, top, x + offset, bottom);
		}
	}

	/**
	 * Shows a large picture in three phases. First, any text is typed over it character by
	 * character with a five-step fade, followed by a wait for confirm. Next, a centred hint box
	 * shows for up to 3000 through Game.waitKeyOrTimeout. Last, the player pans 10 px per key
	 * within 0..width - 360 and 0..height - 360 until back.
	 */
	public static void showPanorama(com.a.a.ui.Graphics gr, String text) {
		com.a.a.ui.Image picture = Game.loadImage("/cg_luoshui.png");
		int width = picture.getWidth();
		int height = picture.getHeight();
		int maxX = width - 360;
		int maxY = height - 360;
		int fontHeight = GameScreenCanvas.font.getHeight();
		canvasLayer.drawImage(picture, GameScreenCanvas.combineFlags(false, false), 0, 0, 20);
		if (text != null && !text.equals("")) {
			String[] lines = GameUtil.splitText(text, '|', 360);
			int lineCount = lines.length;
			int[] lineX = new int[lineCount];
			int[] lineY = new int[lineCount];
			int top = (360 - fontHeight * lineCount) * 4 / 5;
			for (int idx = 0; idx < lineCount; idx++) {
				// Characters are placed fontHeight apart and each line is centred on that pitch,
				// so square glyphs are assumed.
				lineX[idx] = (360 - lines[idx].length() * fontHeight) / 2;
				lineY[idx] = fontHeight * idx + top;
			}
			int[] fillColors = getGradient(5, 0, 12826809);
			int[] outlineColors = getGradient(5, 0, 4661540);
			for (int row = 0; row < lineCount; row++) {
				int length = lines[row].length();
				for (int col = 0; col < length; col++) {
					String ch = new StringBuffer().append(lines[row].charAt(col)).toString();
					int x = lineX[row] + col * fontHeight;
					for (int step = 0; step < fillColors.length; step++) {
						drawOutlinedText(gr, ch, x, lineY[row], outlineColors[step], fillColors[step], 0);
						canvasLayer.flush();
					}
					drawOutlinedText(gr, ch, x, lineY[row], 4661540, 12826809, 0);
					flushScreen();
				}
			}
			drawContinueHint(gr);
			canvasLayer.flush();
			Game.waitForConfirm();
		}
		int boxHeight = GameScreenCanvas.font.getHeight() + 12;
		int boxWidth = GameScreenCanvas.charWidth * "\u6309\u65b9\u5411\u952e\u79fb\u52a8\u56fe\u7247".length() + 12;
		int boxX = (360 - boxWidth) / 2;
		int boxY = (360 - boxHeight) / 2;
		gr.drawImage(picture, 0, 0, 20);
		MenuPainter.drawShade(gr, -872415232, boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
		MenuPainter.drawColorBands(gr, MenuPainter.FRAME_COLORS, 1, boxX, boxY, boxWidth, boxHeight);
		canvasLayer.drawColoredString(gr, "\u6309\u65b9\u5411\u952e\u79fb\u52a8\u56fe\u7247", boxX + boxWidth / 2,
				boxY + boxHeight / 2, 3, colorText);
		flushScreen();
		Game.waitKeyOrTimeout(3000L, 4352);
		boolean done = false;
		int scrollY = 0;
		int scrollX = 0;
		while (!done) {
			GameScreenCanvas.updateKeyEdges();
			if (GameScreenCanvas.wasBackKeyPressed()) {
				done = true;
			} else if (GameScreenCanvas.isKeyRepeating(1)) {
				scrollY -= 10;
				scrollY = GameUtil.clampTo(scrollY, maxY);
			} else if (GameScreenCanvas.isKeyRepeating(16)) {
				scrollY += 10;
				scrollY = GameUtil.clampTo(scrollY, maxY);
			} else if (GameScreenCanvas.isKeyRepeating(64)) {
				scrollX -= 10;
				scrollX = GameUtil.clampTo(scrollX, maxX);
			} else if (GameScreenCanvas.isKeyRepeating(4)) {
				scrollX += 10;
				scrollX = GameUtil.clampTo(scrollX, maxX);
			} else if (GameScreenCanvas.isKeyJustPressed(1)) {
				scrollY -= 10;
				scrollY = GameUtil.clampTo(scrollY, maxY);
			} else if (GameScreenCanvas.isKeyJustPressed(16)) {
				scrollY += 10;
				scrollY = GameUtil.clampTo(scrollY, maxY);
			} else if (GameScreenCanvas.isKeyJustPressed(64)) {
				scrollX -= 10;
				scrollX = GameUtil.clampTo(scrollX, maxX);
			} else if (GameScreenCanvas.isKeyJustPressed(4)) {
				scrollX += 10;
				scrollX = GameUtil.clampTo(scrollX, maxX);
			}
			GameScreenCanvas.clearReleasedKeys();
			gr.drawImage(picture, -scrollX, -scrollY, 20);
			// Arrows show only toward directions where the picture still extends.
			MenuPainter.drawScrollArrows(180, 360, 30, 33, 10, scrollY > 0, scrollY < maxY, scrollX > 0,
					scrollX < maxX);
			MenuPainter.drawOptionButton(gr, (byte) 1, 360, 360, 40);
			flushScreen();
		}
	}

	/**
	 * Writes MapScene.InItemBuy only when it differs from the requested value.
	 */
	static void setSceneSuspended(boolean suspended) {
		if (MapScene.InItemBuy != suspended) {
			MapScene.InItemBuy = suspended;
		}
	}

	/**
	 * Cancelable choice from a '|'-separated string; returns the row, or -1.
	 */
	private static int chooseFromText(String title, String options) {
		return selectFromText(0, null, options, true, null);
	}

	/**
	 * Reward pack list: a paged list of up to 4 rows over Game.packNames. Select on a pack already
	 * bought shows a notice. Otherwise a detail view shows the pack's contents in a 3 by 6 grid
	 * with its price. Select there checks the level, charges billing id 0, adds the contents and
	 * gold, and marks the pack bought. The detail view closes after select either way.
	 */
	private static void runRewardList(com.a.a.ui.Graphics gr) {
		int[] cursor = { 0, 0 };
		int count = Game.packNames.length;
		boolean running = true;
		int visible = Math.min(4, count);
		while (running) {
			GameScreenCanvas.updateKeyEdges();
			if (!moveCursorPaged(cursor, visible, count)) {
				if (GameScreenCanvas.wasBackKeyPressed()) {
					running = false;
				} else if (GameScreenCanvas.wasSelectPressed()) {
					int pack = cursor[1];
					if (pack >= 0 && pack < Game.packNames.length) {
						if (Game.giftPurchased[pack]) {
							showInfo("\u8be5\u793c\u5305\u5df2\u8d2d\u4e70");
						} else if (pack >= 0 && pack < Game.packNames.length) {
							int[] detailCursor = { 0, 0 };
							Equipment[] contents = Game.getGiftItems(pack);
							int price = Game.getGiftPrice(pack);
							boolean viewing = true;
							while (viewing) {
								GameScreenCanvas.updateKeyEdges();
								if (!moveCursorGrid(detailCursor, 3, 6, contents.length)) {
									if (GameScreenCanvas.wasBackKeyPressed()) {
										viewing = false;
									} else if (GameScreenCanvas.wasSelectPressed()) {
										// giftRequirements[pack][0][0] is the required level,
										// checked against the first hero, and [pack][1][0] is the
										// price, paid through billing (Game.purchase, id 0 = a pack).
										short requiredLevel = Game.giftRequirements[pack][0][0];
										short level = Game.heroes[0].level;
										short cost = Game.giftRequirements[pack][1][0];
										if (level < requiredLevel) {
											showInfo("\u5f53\u524d\u7b49\u7ea7\u4e0d\u591f\uff0c\u65e0\u6cd5\u8d2d\u4e70\u3002");
										} else if (Game.purchase(0)) {
											for (int idx = 0; idx < contents.length; idx++) {
												Equipment item = contents[idx];
												// Contents with table 0 go to gear and 1 to
												// consumables. Other kinds are not added.
												if (item.table == 0) {
													Game.party.addEquip(item.id, item.amount);
												} else if (item.table == 1) {
													Game.party.addItem(item.id, item.amount);
												}
											}
											// The gold added equals Game.getGiftPrice for the
											// pack.
											Game.party.addGold(price);
											showInfo("\u8d2d\u4e70\u6210\u529f\u3002");
											Game.giftPurchased[pack] = true;
										}
										viewing = false;
									}
								}
								GameScreenCanvas.clearReleasedKeys();
								MenuPainter.drawPackDetail(gr, pack, detailCursor[1], detailCursor[0], contents, price, 3, 6);
								flushScreen();
							}
						}
					}
				}
			}
			GameScreenCanvas.clearReleasedKeys();
			MenuPainter.drawPackList(gr, cursor[1], cursor[0], count, visible);
			flushScreen();
		}
	}

	/**
	 * Starts a flash in a fixed colour. flashCount is doubled because drawBackground counts it
	 * down every frame and fills only on even values. Example: frames 3 gives 6, and the next six
	 * frames go normal, flash, normal, flash, normal, flash.
	 */
	public static void startFlash(int frames, int unused) {
		flashColor = 16711680;
		flashCount = frames * 2;
	}

	/**
	 * Story picture with scrolling text and a particle effect. id -1 uses effect type 6 and one
	 * colour pair; other ids use type 7 and another pair. The picture is /u_cg followed by -id, so
	 * id -1 loads /u_cg1.png. The text scrolls one unit a frame from offset -20. From the 31st
	 * frame the continue hint shows, and select or back ends the scene and clears the effect
	 * state.
	 */
	public static void playStoryCg(int id, String text) {
		int type = id == -1 ? 6 : 7;
		int[] bounds = new int[4];
		bounds[0] = 0;
		bounds[1] = 0;
		bounds[2] = 360;
		bounds[3] = 360;
		effectType = type;
		effectCount = 20;
		effectBounds = bounds;
		effectSrcX = 0;
		effectSrcY = 0;
		effectPoints = new short[effectCount][4];
		for (int idx = 0; idx < effectCount; idx++) {
			resetEffectPoint(idx);
		}
		com.a.a.ui.Graphics gr = Game.graphics;
		com.a.a.ui.Image picture = Game.loadImage(new StringBuffer("/u_cg").append(-id).append(".png").toString());
		String[] lines = GameUtil.splitText(text, '|', 300);
		int offset = -20;
		int outlineColor = id == -1 ? 6957584 : 21491;
		int fillColor = id == -1 ? 16688933 : 6216446;
		while (true) {
			gr.setColor(0);
			gr.fillRect(0, 0, 360, 360);
			gr.drawImage(picture, 180, 59, 17);
			int next = offset + 1;
			drawScrollingText(gr, offset, lines, 30, 181, 300, 238, outlineColor, fillColor);
			updateEffects(next);
			if (next > 10) {
				drawContinueHint(gr);
				GameScreenCanvas.updateKeyEdges();
				if (GameScreenCanvas.wasSelectPressed()) {
					effectBounds = null;
					effectPoints = null;
					return;
				}
				if (GameScreenCanvas.wasBackKeyPressed()) {
					effectBounds = null;
					effectPoints = null;
					return;
				}
				GameScreenCanvas.clearReleasedKeys();
			}
			flushScreen();
			offset = next;
		}
	}

	/**
	 * Draws one battle frame in layers: backdrop, the units from BattleScene.instance, an optional
	 * dim, the mirrored top bar with its banner and hoverName, then the bottom HUD. The backdrop
	 * is black while shakeOn is set, the flash colour on flash frames, and otherwise
	 * backgroundColor with the floor tile repeated along the bottom and shifted by the shake.
	 * While BattleScene.result is 1, the black fill and the flash are not drawn.
	 */
	public static void drawBackground(com.a.a.ui.Graphics gr) {
		if (shakeOn && BattleScene.result != 1) {
			gr.setColor(0);
			gr.fillRect(0, 0, 360, 360);
		} else if (flashCount-- > 0 && flashCount % 2 == 0 && BattleScene.result != 1) {
			// During the last flashes the background tile is reloaded if battleBackIndex changed
			// since the last load, so the scene swap is hidden behind the flash.
			if (flashCount < 3) {
				if (loadedBattleBackIndex != battleBackIndex) {
					backgroundImage = Game.loadImage(new StringBuffer("/b_bat").append(battleBackIndex).append(".png")
							.toString());
				}
				loadedBattleBackIndex = battleBackIndex;
			}
			gr.setColor(flashColor);
			gr.fillRect(0, 0, 360, 360);
		} else {
			gr.setColor(backgroundColor);
			gr.fillRect(0, 0, 360, 360);
			int offsetX = 0;
			int offsetY;
			if (--shakeFrames > 0) {
				if (shakeY) {
					if ((shakeFrames & 1) == 0) {
						offsetX = 3;
					} else {
						offsetX = -3;
					}
				}
				if (shakeX) {
					offsetY = (shakeFrames & 1) == 0 ? 3 : -3;
				} else {
					offsetY = 0;
				}
			} else {
				offsetY = 0;
			}
			int tileWidth = backgroundImage.getWidth();
			// Number of tiles needed to cover 360 px, rounded up: a 100 px tile gives 3 + 1 = 4.
			// Every second tile is mirrored.
			int tiles = 360 / tileWidth + (360 % tileWidth > 0 ? 1 : 0);
			for (int idx = 0; idx < tiles; idx++) {
				canvasLayer.drawImageRegion(backgroundImage, 0, 0, backgroundImage.getWidth(),
						backgroundImage.getHeight(),
						idx % 2 == 0 ? GameScreenCanvas.combineFlags(false, false)
								: GameScreenCanvas.combineFlags(true, false),
						idx * tileWidth + offsetX, offsetY + 360, 36);
			}
		}
		// The battle scene is drawn after the backdrop and before the top bar and HUD, so it sits
		// between them. BattleScene.instance must be set.
		BattleScene.instance.renderUnits();
		if (dimScreen) {
			MenuPainter.drawFullBackground(gr, 0, 0, 360, 360, Integer.MIN_VALUE);
		}
		com.a.a.ui.Image topBar = Game.loadImage("/ui_102.png");
		if (settings[2] == 1) {
			topBar = GameUtil.darkenImage(-872415232, topBar);
		}
		int width = topBar.getWidth();
		int height = topBar.getHeight();
		canvasLayer.drawImageRegion(topBar, 0, 0, width, height, GameScreenCanvas.combineFlags(false, false), 0, 0, 20);
		canvasLayer.drawImageRegion(topBar, 0, 0, width, height, GameScreenCanvas.combineFlags(true, false), 360, 0, 24);
		MenuPainter.drawTopBanner(gr, 0, 360 - width * 2 + 4, height);
		int[] colors = { 16314027, 10292736 };
		canvasLayer.drawOutlinedString(gr, hoverName != null ? hoverName : "", 180, 11, 3, colors);
		drawBattleHud(gr, BattleScene.instance);
	}

	/**
	 * Builds steps colours from fromColor toward toColor, interpolating each channel linearly. idx
	 * stops at steps - 1, so the channels stop short of toColor: 5 steps from 0 to a channel of
	 * 200 give 0, 40, 80, 120 and 160.
	 */
	private static int[] makeGradient(int steps, int fromColor, int toColor) {
		int[] colors = new int[steps];
		for (int idx = 0; idx < steps; idx++) {
			int red = fromColor >> 16 & 0xff;
			int green = fromColor >> 8 & 0xff;
			int blue = fromColor & 0xff;
			colors[idx] = (red + ((toColor >> 16 & 0xff) - red) * idx / steps << 16)
					+ (green + ((toColor >> 8 & 0xff) - green) * idx / steps << 8)
					+ (blue + ((toColor & 0xff) - blue) * idx / steps);
		}
		return colors;
	}

	/**
	 * Draws the scroll backdrop: the band tile repeated across and centred vertically, then arrows
	 * moving left as offset grows. Mode 0 draws one large arrow entering from the right edge. Mode
	 * 1 draws a group of six at fixed spacings, plus a second group 380 px behind once offset
	 * reaches 380.
	 */
	private static void drawBackdrop(int mode, int offset) {
		com.a.a.ui.Image tile = Game.loadImage("/ui_jianbg.png");
		int width = tile.getWidth();
		int height = tile.getHeight();
		com.a.a.ui.Image smallArrow = Game.loadImage("/ui_jian2.png");
		com.a.a.ui.Image largeArrow = Game.loadImage("/ui_jian1.png");
		int top = 360 - height >> 1;
		for (int x = 0; x < 360; x += width) {
			canvasLayer.drawImage(tile, GameScreenCanvas.combineFlags(false, false), x, top,
					GameScreenCanvas.ANCHOR_TOP_LEFT);
		}
		if (mode == 0) {
			canvasLayer.drawImage(largeArrow, GameScreenCanvas.combineFlags(false, false), 360 - offset,
					top + (height >> 1), GameScreenCanvas.ANCHOR_LEFT_CENTER);
		} else {
			canvasLayer.drawImage(largeArrow, GameScreenCanvas.combineFlags(false, false), 360 - offset, top + 34, GameScreenCanvas.ANCHOR_TOP_LEFT);
			canvasLayer.drawImage(smallArrow, GameScreenCanvas.combineFlags(false, false), 426 - offset, top + 24, GameScreenCanvas.ANCHOR_TOP_LEFT);
			canvasLayer.drawImage(smallArrow, GameScreenCanvas.combineFlags(false, false), 496 - offset, top + 45, GameScreenCanvas.ANCHOR_TOP_LEFT);
			canvasLayer.drawImage(largeArrow, GameScreenCanvas.combineFlags(false, false), 565 - offset, top + 16, GameScreenCanvas.ANCHOR_TOP_LEFT);
			canvasLayer.drawImage(smallArrow, GameScreenCanvas.combineFlags(false, false), 520 - offset, top + 30, GameScreenCanvas.ANCHOR_TOP_LEFT);
			canvasLayer.drawImage(largeArrow, GameScreenCanvas.combineFlags(false, false), 610 - offset, top + 45, GameScreenCanvas.ANCHOR_TOP_LEFT);
			if (offset >= 380) {
				int wrapped = offset - 380;
				canvasLayer.drawImage(largeArrow, GameScreenCanvas.combineFlags(false, false), 360 - wrapped, top + 34, GameScreenCanvas.ANCHOR_TOP_LEFT);
				canvasLayer.drawImage(smallArrow, GameScreenCanvas.combineFlags(false, false), 426 - wrapped, top + 24, GameScreenCanvas.ANCHOR_TOP_LEFT);
				canvasLayer.drawImage(smallArrow, GameScreenCanvas.combineFlags(false, false), 496 - wrapped, top + 45, GameScreenCanvas.ANCHOR_TOP_LEFT);
				canvasLayer.drawImage(largeArrow, GameScreenCanvas.combineFlags(false, false), 565 - wrapped, top + 16, GameScreenCanvas.ANCHOR_TOP_LEFT);
				canvasLayer.drawImage(smallArrow, GameScreenCanvas.combineFlags(false, false), 520 - wrapped, top + 30, GameScreenCanvas.ANCHOR_TOP_LEFT);
				canvasLayer.drawImage(largeArrow, GameScreenCanvas.combineFlags(false, false), 610 - wrapped, top + 45, GameScreenCanvas.ANCHOR_TOP_LEFT);
			}
		}
	}

	/**
	 * Draws the continue hint at the bottom-left corner, at (2, 358).
	 */
	private static void drawContinueHint(com.a.a.ui.Graphics gr) {
		drawOutlinedText(gr, "\u7ee7\u7eed", 2, 358, 12115, 1035179, 36);
	}

	// fades from black to the given colour; results are cached per colour and step count
	private static int[] getGradient(int steps, int unused, int color) {
		// The key joins 0, the colour and the step count as text.
		String key = new StringBuffer().append(0).append(color).append(steps).toString();
		int[] colors;
		if (gradientCache.containsKey(key)) {
			colors = (int[]) gradientCache.get(key);
		} else {
			colors = makeGradient(steps, 0, color);
			gradientCache.put(key, colors);
		}
		return colors;
	}

	/**
	 * Message box on Game.graphics with no timeout.
	 */
	public static void showInfo(String text) {
		showMessage(Game.graphics, text, -1);
	}

	/**
	 * Pixel width of text as drawn. Each '#' and the character after it are skipped, matching
	 * handleControlChar's two-character colour codes.
	 */
	private static int measureText(String text) {
		int width = 0;
		int idx = 0;
		while (idx < text.length()) {
			if (text.charAt(idx) == '#') {
				idx += 2;
				continue;
			}
			width += GameScreenCanvas.font.charWidth(text.charAt(idx));
			idx++;
		}
		return width;
	}

	/**
	 * A background path that does not start with /000 resets battleBackIndex to 1; a path that
	 * does leaves it unchanged.
	 */
	public static void updateBattleBackIndex(String path) {
		if (!path.startsWith("/000")) {
			battleBackIndex = 1;
		}
	}

	public static void setCurrentName(String currentName) {
		GameMenus.currentName = currentName;
	}

	/**
	 * Draws one loading frame: a black screen, the two loading images (loaded once and kept), the
	 * percent figure and the current loading tip, then sleeps 60.
	 */
	public static void drawLoading(int percent) {
		com.a.a.ui.Graphics gr = Game.graphics;
		gr.setColor(0);
		gr.fillRect(0, 0, 360, 360);
		if (loadingImage1 == null) {
			loadingImage1 = Game.loadImage("/loading1.png");
			loadingImage2 = Game.loadImage("/loading2.png");
		}
		gr.drawImage(loadingImage1, 180, 122, 3);
		gr.drawImage(loadingImage2, 180, 255, 3);
		canvasLayer.drawCenteredText(gr, new StringBuffer().append(percent).append("%").toString(), 180, 254, 3);
		gr.setColor(16777215);
		GameScreenCanvas.drawString(gr, Game.loadingTips[Game.tipIndex], 180, 320, 3);
		canvasLayer.flush();
		Game.sleep(60L);
	}

	/**
	 * Item list for an item tab: tab 0 asks for kinds 0 to 3, tab 1 for types 0 and 2, and tab 2
	 * for types 3 and 1. Any other tab returns null; the item view keeps the tab within 0..2.
	 */
	private static Equipment[] listForTab(int tab) {
		Equipment[] items = null;
		switch (tab) {
		case 0:
			items = Game.party.getItemsByKind(new int[] { 0, 1, 2, 3 });
			break;
		case 1:
			items = Game.party.getItemsByType(new int[] { 0, 2 }, true, true);
			break;
		case 2:
			items = Game.party.getItemsByType(new int[] { 3, 1 }, true, true);
			break;
		default:
			break;
		}
		return items;
	}

	public static void setSelectedSlot(int selectedSlot) {
		GameMenus.selectedSlot = selectedSlot;
	}

	/**
	 * Battle command wheel over commands 1 to 6. Keys 1, 16, 64 and 4 move only while mask 85 is
	 * active; select returns the command and back returns -1. From 1, 2 or 4, key 1 goes to 5 and
	 * key 16 to 3. From 1, 3 or 5, key 64 goes to 2 and key 4 to 4. The opposite keys lead back to
	 * 1, and key 1 from 5 reaches 6. Each move puts tabNames[command - 1] into the top bar. When
	 * settings[2] is 1 the screen is dimmed while choosing.
	 */
	public static int chooseBattleCommand(int command) {
		com.a.a.ui.Graphics gr = Game.graphics;
		if (settings[2] == 1) {
			dimScreen = true;
		}
		hoverName = "\u653b";
		boolean choosing = true;
		while (choosing) {
			GameScreenCanvas.updateKeyEdges();
			if (GameScreenCanvas.isKeyJustPressed(85)) {
				if (GameScreenCanvas.isKeyJustPressed(1)) {
					switch (command) {
					case 1:
					case 2:
					case 4:
						command = 5;
						break;
					case 3:
						command = 1;
						break;
					case 5:
						command = 6;
						break;
					default:
						break;
					}
				} else if (GameScreenCanvas.isKeyJustPressed(16)) {
					switch (command) {
					case 1:
					case 2:
					case 4:
						command = 3;
						break;
					case 5:
						command = 1;
						break;
					case 6:
						command = 5;
						break;
					default:
						break;
					}
				} else if (GameScreenCanvas.isKeyJustPressed(64)) {
					switch (command) {
					case 1:
					case 3:
					case 5:
						command = 2;
						break;
					case 4:
						command = 1;
						break;
					default:
						break;
					}
				} else if (GameScreenCanvas.isKeyJustPressed(4)) {
					switch (command) {
					case 1:
					case 3:
					case 5:
						command = 4;
						break;
					case 2:
						command = 1;
						break;
					default:
						break;
					}
				}
				hoverName = tabNames[command - 1];
			} else if (GameScreenCanvas.wasSelectPressed()) {
				choosing = false;
			} else if (GameScreenCanvas.wasBackKeyPressed()) {
				command = -1;
				choosing = false;
			}
			drawBackground(gr);
			MenuPainter.drawActionWheel(gr, command);
			flushScreen();
		}
		dimScreen = false;
		return command;
	}

	/**
	 * Plays frames battle frames without input, ticking the map timer on each one.
	 */
	public static void runBattleFrames(int frames) {
		for (int idx = 0; idx < frames; idx++) {
			drawBackground(Game.graphics);
			flushScreen();
			MapScene.tickTimer();
		}
	}

	/**
	 * Redraws ten battle frames without ticking the map timer.
	 */
	public static void redrawFrames(int unused) {
		for (int idx = 0; idx < 10; idx++) {
			drawBackground(Game.graphics);
			flushScreen();
		}
	}

	/**
	 * Respawns a particle at a random x across the screen and a y from -particleBottom up to 0,
	 * which is above the top, with a random look and a random horizontal direction.
	 */
	private static void resetParticle(int idx) {
		particles[idx][0] = (short) GameUtil.randomBetween(0, particleRight);
		particles[idx][1] = (short) GameUtil.randomBetween(-particleBottom, 0);
		particles[idx][2] = (short) GameUtil.randomUpTo(3);
		particles[idx][3] = (short) GameUtil.randomBetween(-1, 1);
	}

	/**
	 * Seeds effect point idx inside effectBounds. Types 0, 6 and 7 start within one box height
	 * above the box and fall 1 to 2 px a frame. Types 1 and 2 start within one height below it and
	 * rise. Type 3 starts at the centre with random speeds of 1 to 4 on each axis and random
	 * signs. The falling and rising types drift sideways by -1 to 1.
	 */
	private static void resetEffectPoint(int idx) {
		switch (effectType) {
		case 0:
		case 1:
		case 2:
		case 6:
		case 7:
			effectPoints[idx][0] = (short) (effectBounds[0] + GameUtil.randomUpTo(effectBounds[2]));
			effectPoints[idx][2] = (short) GameUtil.randomBetween(-1, 1);
			if (effectType != 0 && effectType != 6 && effectType != 7) {
				effectPoints[idx][1] = (short) (effectBounds[1] + effectBounds[3] + GameUtil.randomUpTo(effectBounds[3]));
				effectPoints[idx][3] = (short) GameUtil.randomBetween(-1, -2);
				break;
			}
			effectPoints[idx][1] = (short) (effectBounds[1] - effectBounds[3] + GameUtil.randomUpTo(effectBounds[3]));
			effectPoints[idx][3] = (short) GameUtil.randomBetween(1, 2);
			break;
		case 3: {
			effectPoints[idx][0] = (short) (effectBounds[0] + effectBounds[2] / 2);
			effectPoints[idx][1] = (short) (effectBounds[1] + effectBounds[3] / 2);
			int speedX = GameUtil.randomBetween(1, 4);
			effectPoints[idx][2] = (short) ((GameUtil.randomUpTo(1) > 0 ? 1 : -1) * speedX);
			int speedY = GameUtil.randomBetween(1, 4);
			effectPoints[idx][3] = (short) ((GameUtil.randomUpTo(1) <= 0 ? -1 : 1) * speedY);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Moves and draws every effect point for one frame; playStoryCg's setup must have run. Points
	 * that leave sideways respawn. Falling types respawn once past the bottom and are not drawn
	 * while still above the box; rising types do the reverse, and type 2 rises 3 px a frame once
	 * below the middle. Types 6 and 7 pick one of two sprite cells by index parity. Type 4 places
	 * points on a circle and type 5 on a spiral, which is also drawn mirrored.
	 */
	private static void updateEffects(int tick) {
		com.a.a.ui.Image sprite = Game.loadImage("/u_lizi.png");
		for (int idx = 0; idx < effectCount; idx++) {
			switch (effectType) {
			case 0:
			case 1:
			case 2:
			case 6:
			case 7:
				effectPoints[idx][0] += effectPoints[idx][2];
				if (2 == effectType && effectPoints[idx][1] > effectBounds[1] + effectBounds[3] / 2) {
					effectPoints[idx][1] -= 3;
				} else {
					effectPoints[idx][1] += effectPoints[idx][3];
				}
				if (effectPoints[idx][0] >= effectBounds[0]
						&& effectPoints[idx][0] + 10 <= effectBounds[0] + effectBounds[2]) {
					if (effectPoints[idx][1] < effectBounds[1]) {
						if (effectType != 1 && effectType != 2) {
							continue;
						}
						resetEffectPoint(idx);
						continue;
					}
					if (effectPoints[idx][1] + 10 > effectBounds[1] + effectBounds[3]) {
						if (effectType != 0 && effectType != 6 && effectType != 7) {
							continue;
						}
						resetEffectPoint(idx);
						continue;
					}
					if (effectType == 6) {
						if (idx % 2 == 0) {
							canvasLayer.drawImageRegion(sprite, 29, 0, 10, 12, GameScreenCanvas.combineFlags(false, false),
									effectPoints[idx][0], effectPoints[idx][1], GameScreenCanvas.ANCHOR_TOP_LEFT);
							continue;
						}
						canvasLayer.drawImageRegion(sprite, 29, 11, 10, 10, GameScreenCanvas.combineFlags(false, false),
								effectPoints[idx][0], effectPoints[idx][1], GameScreenCanvas.ANCHOR_TOP_LEFT);
						continue;
					}
					if (effectType == 7) {
						if (idx % 2 == 0) {
							canvasLayer.drawImageRegion(sprite, 11, 22, 10, 10, GameScreenCanvas.combineFlags(false, false),
									effectPoints[idx][0], effectPoints[idx][1], GameScreenCanvas.ANCHOR_TOP_LEFT);
							continue;
						}
						canvasLayer.drawImageRegion(sprite, 21, 23, 10, 8, GameScreenCanvas.combineFlags(false, false),
								effectPoints[idx][0], effectPoints[idx][1], GameScreenCanvas.ANCHOR_TOP_LEFT);
						continue;
					}
					// Types 0, 1 and 2 leave the switch here and are drawn by the shared call
					// below.
					break;
				}
				resetEffectPoint(idx);
				continue;
			case 3:
				effectPoints[idx][0] += effectPoints[idx][2];
				effectPoints[idx][1] += effectPoints[idx][3];
				if (effectPoints[idx][0] >= effectBounds[0] && effectPoints[idx][1] >= effectBounds[1]
						&& effectPoints[idx][0] + 10 <= effectBounds[0] + effectBounds[2]
						&& effectPoints[idx][1] + 10 <= effectBounds[1] + effectBounds[3]) {
					break;
				}
				resetEffectPoint(idx);
				continue;
			case 4: {
				int offsetX = GameUtil.cos(effectAngle * idx / effectCount + tick) / 6;
				int offsetY = GameUtil.sin(effectAngle * idx / effectCount + tick) / 6;
				effectPoints[idx][0] = (short) (offsetX + 180 - 6);
				effectPoints[idx][1] = (short) (offsetY + 180 - 6);
				break;
			}
			case 5: {
				int phase = idx * 3;
				effectPoints[idx][0] = (short) ((GameUtil.cos(tick + phase) * (88 - phase) >> 8) + 174);
				effectPoints[idx][1] = (short) (((88 - phase) * GameUtil.sin(tick + phase) >> 8) + 174);
				canvasLayer.drawImageRegion(sprite, effectSrcX, effectSrcY, 10, 10,
						GameScreenCanvas.combineFlags(false, false), 348 - effectPoints[idx][0],
						348 - effectPoints[idx][1], GameScreenCanvas.ANCHOR_TOP_LEFT);
				break;
			}
			default:
				break;
			}
			canvasLayer.drawImageRegion(sprite, effectSrcX, effectSrcY, 10, 10,
					GameScreenCanvas.combineFlags(false, false), effectPoints[idx][0], effectPoints[idx][1],
					GameScreenCanvas.ANCHOR_TOP_LEFT);
		}
		// effectAngle advances by one per call and wraps at 360 to 1 rather than 0.
		if ((effectAngle = ++effectAngle % 360) == 0) {
			effectAngle = 1;
		}
	}
}
