package unnamed;

import com.a.a.ui.Displayable;
import com.a.a.ui.Graphics;
import com.a.a.ui.Image;
import com.solravia.api.rms.RecordStore;
import com.x6game.t11.XMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;

/**
 * The game's core: start-up, title, map loop, tables, images, save and load, purchases. Every
 * member but run() is static; GameMIDlet builds it with create() and runs it on a thread.
 */
public final class Game implements Runnable {

	// The first map of the shipped data (/s1 scene 0); level 0 is changeMap's "back to the title".
	static final int FIRST_LEVEL = 10;
	// The highest script variable index the code names is 131 (MapScene, vars[131]).
	static final int VAR_COUNT = 132;
	// One flag word per level id 0..99 (/s0../s9, ten scenes each).
	static final int LEVEL_COUNT = 100;
	// The game's own record store: record 1 progress, record 2 settings and purchases.
	static final String STORE = "game";
	// The map loop's frame time (MapScene.run), used to pace menu loops too.
	static final long FRAME_MS = 80L;

	static Displayable firstScreen;
	static GameScreenCanvas canvas;
	static Graphics graphics;
	static XMessage message;
	static Game inputState;
	// Nothing sets these: select is fire or the left soft key, and message boxes draw over a scene.
	static boolean altSoftKeys, configMode;
	private static boolean destroyed;
	private static long lastFrame;
	private static Hashtable images = new Hashtable();

	static MapScene world;
	static int level, gameState;
	private static int nextLevel, nextX, nextY, nextDir;
	static int returnMapId, returnSceneId, returnX, returnY;
	static int[] vars, levelFlags;
	static int progressFlags, openedBoxes;
	static int savedTriggerCount;
	static boolean[] savedTriggerActive;
	static short[][] savedTriggerData;
	static String[] loadingTips;
	static int tipIndex;
	static String hintText = "";
	static int hintTitle;

	static Party party;
	static Hero[] heroes;
	static short[] startItemIds, startItemCounts, startEquipIds, startEquipCounts;
	static short[][] defaultSlots, levelSkills;
	static int[] levelExp;
	static int maxLevel;
	// Class names by Helper.job (MenuPainter.drawHeroStatus, the main menu's status page).
	static String[] jobNames = { "\u5251\u4fa0", "\u7075\u4fee", "\u6b66\u5c06", "\u5e7b\u6cd5" };
	// Equipment 95's upgrade price, one entry per ten levels (Equipment.upgradeEquipment, script op 0x5C).
	static int[] costTable;
	static short[] flagList;
	static boolean[] newItemFlags, unsealedWeapons, obtainedWeapons;
	static int unlockFlags;
	static int[] upgradeLevels;
	static int[][] upgradeStats;
	static int[] textColors;

	static int[] enemyTeamOffsets;
	static int battleCount, battlesWon, battlesFled, reviveCount;
	static int expMultiplier = 1;
	// Gold multiplier; 1 leaves battle gold as the enemy record gives it.
	static int goldRate = 1;
	// Gold cut per level above the enemy, and the killer's exp share: the values Party's comments use.
	static int penaltyPercent = 20, leaderShare = 40;
	static int statTotal, statSpent, statExtra, statRecord;

	static short[][][] shopLists;
	static int buyDivisor = 1;

	static int purchasedBits;
	static boolean hasKey, stepPackOwned;
	// Mirrors of the billing SDK's states, written by GameConfig.syncFlags.
	static boolean versionUnlocked;
	static int versionLevel, featureFlag;

	static String[] packNames;
	static boolean[] giftPurchased;
	static short[][][] giftRequirements;
	// No path sets a gift pending (state 1), so the lists are empty.
	static short[] giftItems = new short[0];
	static byte[] giftStates = new byte[0];

	public static Game create() {
		destroyed = false;
		canvas = new GameScreenCanvas();
		graphics = canvas.getGraphics();
		firstScreen = canvas;
		message = new GameMessage();
		images.clear();
		return inputState = new Game();
	}

	public void run() {
		GameScreenCanvas.initFontMetrics(GameScreenCanvas.font);
		// The bitmap font /ui.x6f: every styled label draws with font 0.
		canvas.loadFontData(new int[] { 0 });
		GameMenus.initTables();
		ItemTable.loadTable("/equip.bin", 0);
		ItemTable.loadTable("/item.bin", 1);
		ItemTable.loadTable("/skill.bin", 2);
		loadTables();
		DataInputStream in = readRecord(2);
		try {
			if (in != null) {
				int[] s = readInts(in);
				System.arraycopy(s, 0, GameMenus.settings, 0, s.length);
				message.versions = readInts(in);
				s = readInts(in);
				purchasedBits = s[0];
				expMultiplier = s[1];
				buyDivisor = s[2];
				maxLevel = s[3];
				hasKey = s[4] != 0;
				stepPackOwned = s[5] != 0;
			}
		} catch (IOException e) {
		}
		resetAudio();
		while (!destroyed) {
			nextLevel = 0;
			GameMenus.runTitleMenu(graphics);
			while (!destroyed && nextLevel != 0) {
				level = nextLevel;
				MapScene scene = MapScene.loadLevel(level, 0, 0);
				// The entry a map change names; -1 keeps the leader where the map puts him.
				if (nextX != -1 && scene.hero != null) {
					scene.hero.posX = nextX;
					scene.hero.posY = nextY;
					if (nextDir != -1) {
						scene.hero.setAnimation(nextDir, true);
					}
				}
				nextLevel = 0;
				world = scene;
				setGameState(2);
				scene.run();
				world = null;
				GameUtil.sleepAfterGc(100);
			}
		}
	}

	static void destroy() {
		destroyed = true;
		if (world != null) {
			world.running = false;
		}
		GameUtil.stopSound();
		GameMIDlet.instance.destroyApp();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	static void waitFrame() {
		long wait = lastFrame + FRAME_MS - System.currentTimeMillis();
		if (wait > 0) {
			sleep(wait);
		}
		lastFrame = System.currentTimeMillis();
	}

	static void waitForConfirm() {
		GameScreenCanvas.resetKeyState();
		do {
			GameScreenCanvas.clearReleasedKeys();
			waitFrame();
			GameScreenCanvas.updateKeyEdges();
		} while (!destroyed && !GameScreenCanvas.wasSelectPressed() && !GameScreenCanvas.wasBackKeyPressed());
	}

	static void waitKeyOrTimeout(long ms, int keyMask) {
		long end = System.currentTimeMillis() + ms;
		GameScreenCanvas.resetKeyState();
		do {
			GameScreenCanvas.clearReleasedKeys();
			waitFrame();
			GameScreenCanvas.updateKeyEdges();
		} while (!destroyed && !GameScreenCanvas.isKeyJustPressed(keyMask) && System.currentTimeMillis() < end);
	}

	/** Game.inputState.clear(): drops pending input, so a confirm key does not reach the next page. */
	void clear() {
		GameScreenCanvas.resetKeyState();
	}

	static void logError(String tag, Throwable t) {
		System.err.println(tag + t);
	}

	static Image applyAlpha(Image img, int percent) {
		if (percent >= 100) {
			return img;
		}
		int w = img.getWidth(), h = img.getHeight();
		int[] px = new int[w * h];
		img.getRGB(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++) {
			px[i] = ((px[i] >>> 24) * percent / 100) << 24 | (px[i] & 0xFFFFFF);
		}
		return Image.createRGBImage(px, w, h, true);
	}

	static Image loadImage(String path) {
		Image img = (Image) images.get(path);
		if (img == null) {
			try {
				img = Image.loadImage(path);
				images.put(path, img);
			} catch (Exception e) {
				logError("loadImage " + path + " ", e);
			}
		}
		return img;
	}

	/** Variant 0 is the plain image; 1..9 are GameUtil's palette filters (1 = grey). */
	static Image loadImage(String name, int variant) {
		if (variant == 0) {
			return loadImage(name);
		}
		String key = name + "#" + variant;
		Image img = (Image) images.get(key);
		if (img == null) {
			try {
				img = GameUtil.loadImageWithFilter(variant, name);
				images.put(key, img);
			} catch (Exception e) {
				logError("loadImage " + key + " ", e);
			}
		}
		return img;
	}

	/** The image of name whose bytes from offset on are replaced by patch. */
	static Image loadImageVariant(String name, int offset, byte[] patch) {
		String key = name + "@" + java.util.Arrays.hashCode(patch);
		Image img = (Image) images.get(key);
		if (img == null) {
			try {
				img = GameUtil.loadImageWithData(name, offset, patch);
				images.put(key, img);
			} catch (Exception e) {
				logError("loadImage " + name + " ", e);
			}
		}
		return img;
	}

	/** A sprite set shared by several actors is released once per actor: after the first, name is null. */
	static void unloadImage(String name, int variant) {
		if (name != null) {
			images.remove(variant == 0 ? name : name + "#" + variant);
		}
	}

	/** Called when a packed sprite is released: drops what loadImageVariant(name, .., data) cached. */
	static void loadPackedData(String name, byte[] data) {
		images.remove(name + "@" + java.util.Arrays.hashCode(data));
	}

	static void releaseImages() {
		images.clear();
	}

	/** Every caller passes 2, the transient pictures; the cache refills on demand. */
	static void freeResources(int group) {
		releaseImages();
		System.gc();
	}

	/** Deferred: the running scene ends after this frame and run() loads the target (0 = title). */
	static void changeMap(int targetLevel, int x, int y, int dir) {
		if (world != null && world.hero != null) {
			// Opcode 0x5A goes back with changeMap(returnMapId, returnSceneId, returnX, returnY).
			returnMapId = level;
			returnSceneId = world.hero.posX;
			returnX = world.hero.posY;
			returnY = world.hero.animation;
		}
		nextLevel = targetLevel;
		nextX = x;
		nextY = y;
		nextDir = dir;
		setGameState(1);
		if (world != null) {
			world.running = false;
		}
	}

	/** 0 title, 1 leaving or loading a map, 2 playing. */
	static void setGameState(int state) {
		gameState = state;
	}

	static void markFlag(int flag) {
		progressFlags |= flag;
	}

	/** The billing SDK's panel; nothing outside the SDK draws one, so nothing is shown. */
	static void showPanel(int x, int y, int kind) {
	}

	static int queryCount(int kind) {
		return message.versions[kind];
	}

	static void resetAudio() {
		GameUtil.soundEnabled = GameMenus.settings[0] > 0;
		GameUtil.setVolume(GameMenus.settings[0] * 16);
	}

	static Summon[] loadSummons(short[] ids) {
		int max = 0;
		for (int i = 0; i < ids.length; i++) {
			max = Math.max(max, ids[i]);
		}
		Summon[] result = new Summon[max + 1];
		DataInputStream in = new DataInputStream(MIDPHelper.openResource("/enemy.bin"));
		for (int i = 0; i <= max; i++) {
			result[i] = new Summon();
			result[i].load(in);
		}
		close(in);
		return result;
	}

	// The revive for 4000 silver is always offered; spending the silver decides.
	static boolean isRevivePossible() {
		return true;
	}

	static void openSubMenu() {
		GameMenus.runShopMenu();
	}

	/**
	 * Every purchase goes through GameUtil.purchase (prompt, then the billing stand-in). Only a
	 * paid answer grants the feature, which is then saved. Id 0 is a gift pack: its caller grants it.
	 */
	static boolean purchase(int id) {
		if (!GameUtil.purchase(id)) {
			return false;
		}
		// The SDK's per-id state that GameConfig.syncFlags mirrors (versions[3] = flying).
		message.versions[id]++;
		switch (id) {
		case 1:
			expMultiplier = 3;
			party.addGold(1000);
			break;
		case 2:
			party.addGold(13000);
			break;
		case 3:
			stepPackOwned = true;
			break;
		case 4:
			for (int i = 0; i < party.memberCount; i++) {
				party.members[i].gainLevels(3);
			}
			party.addGold(1000);
			break;
		case 5:
			party.addGold(1000);
			break;
		case 6:
			purchasedBits |= 1;
			break;
		case 9:
			maxLevel = levelExp.length - 1;
			break;
		case 12:
			hasKey = true;
			break;
		case 13:
			buyDivisor = 2;
			break;
		case 15:
			// The scripts' second gate (opcode 0x2A with a non-zero id) tests bit 1.
			purchasedBits |= 2;
			break;
		}
		saveRecord(2);
		save();
		return true;
	}

	// The purchase(2) prompt that follows asks yes or no itself.
	static boolean askPurchase() {
		return true;
	}

	static int countOpenedPacks() {
		int n = 0;
		for (int i = 0; i < giftPurchased.length; i++) {
			n += giftPurchased[i] ? 1 : 0;
		}
		return n;
	}

	/** giftRequirements[pack][2] holds (format, id, count) triples. */
	static Equipment[] getGiftItems(int pack) {
		short[] c = giftRequirements[pack][2];
		Equipment[] items = new Equipment[c.length / 3];
		for (int i = 0; i < items.length; i++) {
			items[i] = ItemTable.buildItem(c[i * 3], c[i * 3 + 1]);
			items[i].amount = c[i * 3 + 2];
		}
		return items;
	}

	/** The bonus gold of the pack; its price is giftRequirements[pack][1][0]. */
	static int getGiftPrice(int pack) {
		return giftRequirements[pack][1][1];
	}

	static void startNewGame() {
		resetProgress();
		newParty();
		nextLevel = FIRST_LEVEL;
		nextX = nextY = nextDir = -1;
	}

	static boolean loadGame() {
		DataInputStream in = readRecord(1);
		if (in == null) {
			return false;
		}
		resetProgress();
		newParty();
		try {
			nextLevel = in.readInt();
			nextX = in.readInt();
			nextY = in.readInt();
			nextDir = in.readInt();
			returnMapId = in.readInt();
			returnSceneId = in.readInt();
			returnX = in.readInt();
			returnY = in.readInt();
			vars = readInts(in);
			levelFlags = readInts(in);
			upgradeLevels = readInts(in);
			int[] n = readInts(in);
			progressFlags = n[0];
			openedBoxes = n[1];
			unlockFlags = n[2];
			statTotal = n[3];
			statSpent = n[4];
			statExtra = n[5];
			statRecord = n[6];
			battleCount = n[7];
			battlesWon = n[8];
			battlesFled = n[9];
			reviveCount = n[10];
			hintTitle = n[11];
			hintText = in.readUTF();
			newItemFlags = readBools(in);
			unsealedWeapons = readBools(in);
			obtainedWeapons = readBools(in);
			giftPurchased = readBools(in);
			savedTriggerActive = readBools(in);
			savedTriggerCount = savedTriggerActive.length;
			savedTriggerData = new short[savedTriggerCount][5];
			for (int i = 0; i < savedTriggerCount; i++) {
				for (int j = 0; j < 5; j++) {
					savedTriggerData[i][j] = in.readShort();
				}
			}
			party.restore(in);
		} catch (IOException e) {
			logError("loadGame ", e);
			return false;
		}
		return true;
	}

	static void resumeLoadedGame() {
		setGameState(1);
		if (world != null) {
			world.running = false;
		}
	}

	static void save() {
		saveRecord(1);
	}

	/** Record 1: progress (position, state, then Party.save); record 2: settings, the SDK's states, what was bought. */
	static void saveRecord(int recordId) {
		// The billing SDK's save hook: GameConfig.syncFlags copies its per-id states into Game.
		message.onBeforeSave();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			if (recordId == 2) {
				writeInts(out, GameMenus.settings, true);
				writeInts(out, message.versions, true);
				writeInts(out, new int[] { purchasedBits, expMultiplier, buyDivisor, maxLevel, hasKey ? 1 : 0,
						stepPackOwned ? 1 : 0 }, true);
			} else {
				Actor hero = world != null ? world.hero : null;
				out.writeInt(level);
				out.writeInt(hero != null ? hero.posX : -1);
				out.writeInt(hero != null ? hero.posY : -1);
				out.writeInt(hero != null ? hero.animation : -1);
				writeInts(out, new int[] { returnMapId, returnSceneId, returnX, returnY }, false);
				writeInts(out, vars, true);
				writeInts(out, levelFlags, true);
				writeInts(out, upgradeLevels, true);
				writeInts(out, new int[] { progressFlags, openedBoxes, unlockFlags, statTotal, statSpent, statExtra,
						statRecord, battleCount, battlesWon, battlesFled, reviveCount, hintTitle }, true);
				out.writeUTF(hintText);
				writeBools(out, newItemFlags);
				writeBools(out, unsealedWeapons);
				writeBools(out, obtainedWeapons);
				writeBools(out, giftPurchased);
				int n = world != null ? world.triggerIndex : 0;
				boolean[] active = new boolean[n];
				for (int i = 0; i < n; i++) {
					active[i] = world.triggerSprites[i].active;
				}
				writeBools(out, active);
				for (int i = 0; i < n; i++) {
					Actor t = world.triggerSprites[i];
					out.writeShort(t.posX);
					out.writeShort(t.posY);
					out.writeShort(t.data[0]);
					out.writeShort(t.data[1]);
					out.writeShort(t.animation);
				}
				party.save(out);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.open(STORE, true);
			// setRecord needs the id to exist: records are numbered 1, 2, ... in order of addRecord.
			while (store.getNumRecords() < recordId) {
				store.addRecord(new byte[0], 0, 0);
			}
			store.setRecord(recordId, data, 0, data.length);
			store.close();
		} catch (Exception e) {
			logError("saveRecord ", e);
		}
	}

	/** The record's data, or null when the record is missing or empty. */
	private static DataInputStream readRecord(int recordId) {
		try {
			RecordStore store = RecordStore.open(STORE, true);
			byte[] data = store.getNumRecords() >= recordId ? store.getRecord(recordId) : null;
			store.close();
			return data == null || data.length == 0 ? null : new DataInputStream(new ByteArrayInputStream(data));
		} catch (Exception e) {
			logError("readRecord ", e);
			return null;
		}
	}

	/** State a new game starts from; purchases stay. */
	private static void resetProgress() {
		vars = new int[VAR_COUNT];
		levelFlags = new int[LEVEL_COUNT];
		upgradeLevels = new int[ItemTable.equipTableSize];
		newItemFlags = new boolean[ItemTable.equipTableSize];
		unsealedWeapons = new boolean[ItemTable.itemTableSize];
		obtainedWeapons = new boolean[ItemTable.itemTableSize];
		giftPurchased = new boolean[packNames.length];
		progressFlags = openedBoxes = unlockFlags = hintTitle = 0;
		statTotal = statSpent = statExtra = statRecord = 0;
		battleCount = battlesWon = battlesFled = reviveCount = 0;
		returnMapId = returnSceneId = returnX = returnY = 0;
		hintText = "";
		savedTriggerCount = 0;
		savedTriggerActive = null;
		savedTriggerData = null;
	}

	/** The four heroes from /hero.bin, all of them in the party (active ones first), its template from /party.bin. */
	private static void newParty() {
		DataInputStream in = new DataInputStream(MIDPHelper.openResource("/hero.bin"));
		heroes = new Hero[4];
		for (int i = 0; i < heroes.length; i++) {
			heroes[i] = new Hero();
			heroes[i].load(in);
			heroes[i].recalcStats();
			heroes[i].onTurnReset();
		}
		close(in);
		party = new Party();
		party.members = new Hero[heroes.length];
		System.arraycopy(heroes, 0, party.members, 0, heroes.length);
		in = new DataInputStream(MIDPHelper.openResource("/party.bin"));
		party.loadFrom(in);
		close(in);
	}

	/** /tables.bin holds Game's tables in the order read here; each list starts with its short count. */
	private static void loadTables() {
		DataInputStream in = new DataInputStream(MIDPHelper.openResource("/tables.bin"));
		try {
			levelExp = readInts(in);
			maxLevel = in.readShort();
			levelSkills = readShorts2(in);
			defaultSlots = readShorts2(in);
			startItemIds = readShorts(in);
			startItemCounts = readShorts(in);
			startEquipIds = readShorts(in);
			startEquipCounts = readShorts(in);
			shopLists = new short[in.readShort()][][];
			for (int i = 0; i < shopLists.length; i++) {
				shopLists[i] = readShorts2(in);
			}
			loadingTips = readStrings(in);
			textColors = readInts(in);
			packNames = readStrings(in);
			giftRequirements = new short[packNames.length][][];
			for (int i = 0; i < giftRequirements.length; i++) {
				giftRequirements[i] = readShorts2(in);
			}
			upgradeStats = new int[in.readShort()][];
			for (int i = 0; i < upgradeStats.length; i++) {
				upgradeStats[i] = readInts(in);
			}
			costTable = readInts(in);
		} catch (IOException e) {
			logError("loadTables ", e);
		}
		close(in);
		// Each /EnemyTeam.bin record is short version, short n, n shorts, with no header.
		Vector offsets = new Vector();
		in = new DataInputStream(MIDPHelper.openResource("/EnemyTeam.bin"));
		try {
			for (int off = 0;; off += 4 + in.skipBytes(2 * in.readShort())) {
				in.readShort();
				offsets.addElement(Integer.valueOf(off));
			}
		} catch (IOException e) {
		}
		close(in);
		enemyTeamOffsets = new int[offsets.size()];
		for (int i = 0; i < enemyTeamOffsets.length; i++) {
			enemyTeamOffsets[i] = ((Integer) offsets.elementAt(i)).intValue();
		}
	}

	private static void close(DataInputStream in) {
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	private static int[] readInts(DataInputStream in) throws IOException {
		int[] a = new int[in.readShort()];
		for (int i = 0; i < a.length; i++) {
			a[i] = in.readInt();
		}
		return a;
	}

	private static short[] readShorts(DataInputStream in) throws IOException {
		short[] a = new short[in.readShort()];
		for (int i = 0; i < a.length; i++) {
			a[i] = in.readShort();
		}
		return a;
	}

	private static short[][] readShorts2(DataInputStream in) throws IOException {
		short[][] a = new short[in.readShort()][];
		for (int i = 0; i < a.length; i++) {
			a[i] = readShorts(in);
		}
		return a;
	}

	private static String[] readStrings(DataInputStream in) throws IOException {
		String[] a = new String[in.readShort()];
		for (int i = 0; i < a.length; i++) {
			a[i] = in.readUTF();
		}
		return a;
	}

	private static boolean[] readBools(DataInputStream in) throws IOException {
		boolean[] a = new boolean[in.readShort()];
		for (int i = 0; i < a.length; i++) {
			a[i] = in.readBoolean();
		}
		return a;
	}

	private static void writeInts(DataOutputStream out, int[] a, boolean counted) throws IOException {
		if (counted) {
			out.writeShort(a.length);
		}
		for (int i = 0; i < a.length; i++) {
			out.writeInt(a[i]);
		}
	}

	private static void writeBools(DataOutputStream out, boolean[] a) throws IOException {
		out.writeShort(a.length);
		for (int i = 0; i < a.length; i++) {
			out.writeBoolean(a[i]);
		}
	}
}
