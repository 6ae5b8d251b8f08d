/*
 * Loads one map scene from a packed level resource and runs it until `running` turns false.
 * `loadLevel` reads the scene with `readMap`, and `loadMapData` then binds the tile map, actor
 * images and saved trigger state. `run` prepares images, fires event scripts and loops at about 80
 * ms per frame, updating actors and drawing through `drawScene`. Scripts are arrays of 16-bit
 * words. `runEvents` and `dispatch` interpret them; `nextWord`, `readValue` and `evalCondition`
 * read operands, and `pushCode`/`popCode` save the cursor on a fixed eight-slot stack. Opcodes and
 * drawing share state such as the camera, focus, the shutter `offset` and the `topBarC` overlay
 * bits.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;

public final class MapScene {

    public static final int MODE_NORMAL = 0x1;

    public static final int MODE_ALT = 0x2;

    public static final short MAX_SPRITES = 120;

    public static final short MAX_TRIGGERS = 20;

    private static final int PARTICLE_COUNT = 120;

    static final int LOOP_LIMIT = 10;

    static final int RETRY_COUNT = 3;

    static final int FRAME_DELAY = 20;

    public static final byte SPEED_MAX = 40;

    public static final byte SPEED_MIN = 10;

    public static final int ACTION_NONE = 0x0;

    public static final int ACTION_MOVE = 0x1;

    public static final int ACTION_JUMP = 0x2;

    public static final int ACTION_ATTACK = 0x3;

    public static final int ACTION_GUARD = 0x4;

    public static final int ACTION_USE = 0x5;

    public static final int LAYER_BACK = 0;

    public static final int LAYER_MID = 0x1;

    public static final int LAYER_FRONT = 0x2;

    public static final int ALIGN_NONE = 0x0;

    public static final int ALIGN_LEFT = 0x1;

    public static final int ALIGN_CENTER = 0x2;

    public static final int ALIGN_RIGHT = 0x3;

    public static final int ALIGN_TOP = 0x4;

    public static final int ALIGN_BOTTOM = 0x5;

    public static final int SHAPE_NONE = 0x0;

    public static final int SHAPE_ROUND = 0x1;

    public static final int SHAPE_SQUARE = 0x2;

    public static final int SHAPE_TRIANGLE = 0x3;

    public static final int SHAPE_STAR = 0x4;

    public static final int SHAPE_CROSS = 0x5;

    public static final int TINT_NONE = 0x0;

    public static final int TINT_RED = 0x1;

    public static final int TINT_GREEN = 0x2;

    public static final int TINT_BLUE = 0x3;

    public static final int FLAG_NONE = 0x0;

    public static final int FLAG_SKIP_DRAW = 0x8000;

    public static final int TRIGGER_ONCE = 0x1;

    public static final int SLOT_LIMIT = 5;

    public static final int PHASE_ZERO = 0x0;

    public static final int PHASE_ONE = 0x1;

    public static final int PHASE_TWO = 0x2;

    public static final int PHASE_THREE = 0x3;

    public static final int MASK_BYTE = 0xff;

    public static final int PHASE_LAST = 0x3;

    public static final int FLAG_SKIP_LAYER = 0x8000;

    public static final int FLAG_NO_ACTIVE = 0x4000;

    public static final int FLAG_SHIFT_X = 0x2000;

    public static final int FLAG_SHIFT_Y = 0x1000;

    public static final int FRAME_COUNT = 0x4;

    private static final int INDEX_NONE = 0x0;

    private static final int INDEX_ZERO = 0x0;

    private static final int SUB_INDEX = 0x2;

    private static final int ICON_Y = 13;

    public static final byte KIND_NONE = 0;

    public static final byte KIND_ONE = 1;

    public static final byte KIND_TWO = 2;

    public static final byte KIND_THREE = 3;

    public static final byte KIND_FOUR = 4;

    /**
     * Set to a new random value whenever `WaveT` is renewed by the snow or leaf overlay.
     */
    private static int WaveD;

    /**
     * Wind countdown; `drawSnow` lowers it by one per drawn frame and renews it once it reaches 1
     * or less.
     */
    private static int WaveT;

    public static Actor nullObject = null;

    /**
     * String index of a one-shot caption; `run` shows it on the next frame without a black screen,
     * then puts it back to -1.
     */
    public static int dialogID = -1;

    /**
     * Particle coordinates, drift and type shared by the snow overlay (`drawSnow`) and the leaf
     * overlay in `drawScene`, so only one of them should be on at a time.
     */
    private static int[] snowX = new int[PARTICLE_COUNT];

    private static int[] snowY = new int[PARTICLE_COUNT];

    private static int[] snowS = new int[PARTICLE_COUNT];

    private static int[] snowY1 = new int[PARTICLE_COUNT];

    private static byte[] snowT = new byte[PARTICLE_COUNT];

    /**
     * Set after the first `drawSnow` call fills the particle arrays; that call draws nothing, and
     * later calls move and draw.
     */
    private static boolean snowF = false;

    /**
     * Leaf counterpart of `snowF`: the first leaf frame only seeds the first `Leaf` particles.
     */
    private static boolean leafF = false;

    /**
     * When false, snow and leaf particles are drawn in place without moving, and the wave
     * countdown is not touched.
     */
    static boolean isWind = true;

    static int weatherType = 0x1;

    static int snowTime = 0;

    /**
     * Number of leaf particles used, out of the `PARTICLE_COUNT` slots.
     */
    static int Leaf = 20;

    /**
     * Loaded once when the class is initialised; its size also sets the UI strip widths and height
     * below.
     */
    private static com.a.a.ui.Image gameUI = Game.loadImage("/ui_119.png");

    /**
     * True draws the top half of the right UI part and false draws the bottom half, in
     * `drawScene`.
     */
    public static boolean InItemBuy = true;

    /**
     * Enables the countdown in `tickTimer`; while it is on, `run` leaves the map once `mainTimer`
     * reaches -2.
     */
    public static boolean InTime = false;

    /**
     * Frame countdown, lowered once per `run` frame by `tickTimer` and never below -2.
     */
    public static int mainTimer = 0;

    public TileMap map;

    public long[] animMasks;

    /**
     * One entry per actor layer, giving the index of the map part after which that layer's actors
     * are drawn; `loadLevel` overwrites the last entry with the map's final part index.
     */
    public byte[] layerStops;

    /**
     * Text pool indexed by many opcodes through `readValue`, such as dialogues, messages and
     * hints.
     */
    public String[] strings;

    public Sprite[] images;

    /**
     * Map id passed to `TileMap.load`; a negative value loads no tile map and leaves `map` null.
     */
    public int mapIndex;

    /**
     * Number of live entries at the front of `sprites`; the array itself may be longer.
     */
    public int spriteCount;

    /**
     * Each actor's `group` equals its index here, which lets scripts refer to actors by number.
     * The array starts with ten spare slots, and `addSprite` grows it.
     */
    public Actor[] sprites;

    public int visibleCount;

    /**
     * Scratch lists rebuilt by every `drawScene`; they are kept as long as `sprites` so that every
     * actor fits.
     */
    public Actor[] visibleSprites;

    public int sortedCount;

    /**
     * Visible actors in ascending `posY` order, so actors lower on screen are painted later and
     * appear in front.
     */
    public Actor[] sortedSprites;

    /**
     * Actors whose flags carry 0x20000, in `sprites` order; opcode 0x50 reuses them in turn as
     * pickup icons.
     */
    public Actor[] triggerSprites;

    /**
     * Tracks of the running cutscene. Word 0 is an actor index, with bit 0x8000 marking the track
     * as skipped; from word 1 on come keyframes of five words each: frame, x, y, flags and code
     * marker.
     */
    public short[][] activeTracks;

    /**
     * One code block per cutscene script, read from word 1; each keyframe with a non-negative
     * marker skips one word and runs the next opcode.
     */
    public short[][] codeBlocks;

    /**
     * For each event, the trigger type numbers that start it; the matching entry of `eventCodes`
     * holds its condition and statements.
     */
    public byte[][] eventTriggers;

    public short[][] eventCodes;

    /**
     * Word stream being interpreted; `codePos` is its read cursor, advanced by `nextWord`,
     * `readValue` and `advanceCode`.
     */
    public short[] code;

    public int codePos;

    /**
     * Camera goal, recomputed from `focus` on each `updateCamera` call so that the focused actor
     * sits at screen centre.
     */
    public int targetX;

    public int targetY;

    public Actor focus;

    /**
     * Only one level of history: each `pushFocus` overwrites it, so a cutscene gives focus back
     * only to the actor focused before the last push.
     */
    public Actor previousFocus;

    /**
     * Cutscene tracks per script index, as [script][track][word].
     */
    public short[][][] scripts;

    public int screenWidth;

    public int screenHeight;

    public int cameraX;

    public int cameraY;

    public String name;

    /**
     * Stays at `Integer.MAX_VALUE` until `loadMapData` computes the pixel size from tile size and
     * map dimensions.
     */
    public int mapPixelWidth = Integer.MAX_VALUE;

    public int mapPixelHeight = Integer.MAX_VALUE;

    /**
     * Next `triggerSprites` slot used by opcode 0x50, wrapped to 0 at the end; `loadMapData` also
     * uses it as the number of saved triggers to restore.
     */
    public int triggerIndex = INDEX_NONE;

    /**
     * Frames completed by `run`'s loop; scripts read it as built-in value 0.
     */
    public int tickCount = INDEX_NONE;

    public boolean running = true;

    /**
     * Height in pixels of the black bars at top and bottom drawn by `drawShutter`; cutscenes raise
     * it to `screenHeight / 6`.
     */
    private int offset = INDEX_NONE;

    /**
     * Frame counter of the map-name caption: frames 0 to 16 fade in, 17 to 33 are fully shown, 34
     * to 50 fade out.
     */
    public int count = 0;

    public boolean visible = false;

    public boolean paused = false;

    /**
     * Master switch for the overlays in `topBarC`; opcode 0x23 turns it off when the last bit is
     * cleared.
     */
    private boolean topBarS = false;

    /**
     * Overlay bit set: 0x1 black screen, 0x2 leaves, 0x4 snow, 0x8 black background with actors
     * only, 0x10 menu particles. Opcode 0x22 sets bit `1 << n` and opcode 0x23 clears it.
     */
    private int topBarC = INDEX_NONE;

    /**
     * Pixels the camera moves per `updateCamera` call while easing toward its target.
     */
    public int cameraSpeed = 8;

    /**
     * Clamp range for the camera; `loadMapData` sets the maxima to the map size minus the screen
     * size, floored at 0.
     */
    public int cameraMinX = INDEX_NONE;

    public int cameraMaxX = Integer.MAX_VALUE;

    public int cameraMinY = INDEX_NONE;

    public int cameraMaxY = Integer.MAX_VALUE;

    /**
     * Forces the next `updateCamera` to jump to its target; it is cleared after that one jump.
     */
    public boolean snapCamera = true;

    public boolean autoCenter = false;

    /**
     * Current cutscene frame, starting at 0 and increased once per cutscene loop pass.
     */
    public int stepFrame = -1;

    /**
     * False while a cutscene loop runs; `drawScene` hides the UI strip during a cutscene under a
     * black screen.
     */
    public boolean aniEnd = true;

    /**
     * Once set, stops the statement loops of `runEvents` and of `if` blocks; `runEvents` clears it
     * before each event, and opcode 0x24 sets it.
     */
    public boolean endEvent = true;

    /**
     * Saved code arrays and cursors for nested `pushCode` calls; `posPt` is the depth, so nesting
     * must stay within eight levels.
     */
    public short[][] stack = new short[8][];

    public int[] pos = new int[8];

    public byte posPt = (INDEX_NONE);

    /**
     * Built-in values 1 to 9 for `readValue` kind 1; they start at -1.
     */
    public int int1 = -1;

    public int int2 = -1;

    public int int3 = -1;

    public int int4 = -1;

    public int int5 = -1;

    public int int6 = -1;

    public int int7 = -1;

    public int int8 = -1;

    public int int9 = -1;

    public Actor hero = null;

    /**
     * Party actors indexed by hero `job`, so job values must fall in 0 to 3; `rebuildPartyFocus`
     * chains them behind the hero.
     */
    public Actor[] members = new Actor[4];

    /**
     * During a cutscene, moved to x -100 with auto-deactivation off; auto-deactivation is turned
     * back on afterwards.
     */
    public Actor walkPoint = null;

    public final byte DIR_DOWN = 0;

    public final byte DIR_LEFT = 1;

    public final byte DIR_UP = 2;

    public final byte DIR_RIGHT = 3;

    public final byte DIR_DOWN_LEFT = 4;

    public final byte DIR_UP_LEFT = 5;

    public final byte DIR_UP_RIGHT = 6;

    public final byte DIR_DOWN_RIGHT = 7;

    final int FLAG_3 = 20;

    final int FLAG_4 = 20;

    final int FLAG_5 = 30;

    final int FLAG_6 = 30;

    final int FLAG_7 = 20;

    /**
     * Width of the left part of `gameUI`, drawn at the top-left; the rest of the image width is
     * the right part.
     */
    private final int UI_LEFT_WIDTH = 44;

    /**
     * The right part takes half of `uiHeight`, since only one half is drawn at a time.
     */
    private final int uiRightWidth = gameUI.getWidth() - UI_LEFT_WIDTH;

    private final int uiHeight = gameUI.getHeight();

    /**
     * Must run before the first draw; `run` calls it first.
     */
    private void prepareImages() {

        int i;

        // The tile map loads its own images before actor sprites are bound.
        if (this.map != null) {
            this.map.loadImages();
        }

        try {
            // Loaded only when `loadMapData` has not already loaded them.
            if (this.images == null) {
                this.images = Sprite.loadAll(this.animMasks);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each actor's `kind` indexes `images`, so every kind must have an entry in the loaded
        // set.
        for (i = 0; i < this.spriteCount; i++) {

            this.sprites[i].animSet = this.images[(this.sprites[i].kind)];
        }

        // Null entries are kinds whose sprite set is not loaded, for example where the mask leaves
        // them out; they get no image.
        for (i = 0; i < this.images.length; i++) {
            if (this.images[i] == null) {
                continue;
            }

            Sprite sprite = this.images[i];
            // Packed sprites are built from a base image with patch data at `patchOffset`; others
            // are cut from a sheet by index.
            if (sprite.packed) {
                sprite.image = Game.loadImageVariant(sprite.imageName, sprite.patchOffset,
                        sprite.data);
            } else {

                sprite.image = Game.loadImage(sprite.imageName, sprite.sheetIndex);
            }

            // Width and height come from the loaded image, so they are only valid after this loop.
            sprite.width = (short) sprite.image.getWidth();
            sprite.height = (short) sprite.image.getHeight();
        }
    }

    /**
     * Moves an actor to (x, y), makes it active, visible and in bounds, and restarts animation
     * `kind`. The old position is kept in `prevX`/`prevY`.
     */
    private void placeSprite(Actor sprite, int kind, int x, int y) {
        if (sprite == null) {
            return;
        }

        sprite.active = true;
        sprite.visible = true;
        sprite.inBounds = true;
        sprite.setAnimation(kind, true);
        // The previous position is saved before the new one is written, so movement code can still
        // see where the actor came from.
        sprite.prevX = sprite.posX;
        sprite.prevY = sprite.posY;
        sprite.posX = x;
        sprite.posY = y;
        sprite.updateTileFlag();

        // For the hero, `kind` also picks the movement mode. For example, 3 is below 8, so it
        // gives the normal mode on layer 1 with the party rebuilt; 9 switches to move state 2 with
        // tile mode 8 on the front layer.
        if (sprite == this.hero) {
            if (kind < 8) {
                Actor.moveState = 0;
                sprite.layer = 0x1;
                rebuildPartyFocus();
            } else {
                Actor.moveState = 0x2;
                this.hero.tileMode = 8;
                this.hero.layer = LAYER_FRONT;
            }
        }
    }

    /**
     * Reads one scene record in this order: name, map id, animation masks, layer stops, strings,
     * actors, cutscene tracks, cutscene code blocks, event triggers and event code. Counts read as
     * bytes are signed, so they must stay below 128.
     */
    private void readMap(DataInputStream input)
            throws IOException {
        int i;

        this.name = input.readUTF();

        this.mapIndex = input.readShort();

        byte count = input.readByte();
        // Logs the animation mask count to standard output.
        System.out.println(new StringBuffer().append("loadAnimMaskcount= ").append(count).toString());

        this.animMasks = new long[count];

        for (i = 0; i < count; i++) {

            this.animMasks[i] = input.readLong();
        }

        // Loading bar progress; each stage of the record moves it forward.
        GameMenus.drawLoading(0x19);

        byte count2 = input.readByte();
        this.layerStops = new byte[count2];
        for (i = 0; i < count2; i++) {
            this.layerStops[i] = input.readByte();
        }

        GameMenus.drawLoading(0x1e);

        short count3 = input.readShort();
        this.strings = new String[count3];
        for (i = 0; i < count3; i++) {
            this.strings[i] = input.readUTF();
        }

        GameMenus.drawLoading(0x23);

        short spriteCount = input.readShort();
        this.spriteCount = spriteCount;
        // Ten spare slots let `addSprite` add actors before the array has to grow.
        this.sprites = new Actor[spriteCount + 10];
        this.visibleSprites = new Actor[spriteCount + 10];
        this.sortedSprites = new Actor[spriteCount + 10];
        for (i = 0; i < spriteCount; i++) {
            this.sprites[i] = new Actor(this);
            this.sprites[i].readFrom(input);
            // The index becomes the actor's `group`, the number scripts use to refer to it.
            this.sprites[i].group = (short) i;
        }

        this.triggerIndex = INDEX_NONE;
        // The trigger list can only be built once every actor is read, because it scans their
        // flags.
        buildTriggerList();

        GameMenus.drawLoading(0x2d);

        short scriptCount = input.readShort();
        this.scripts = new short[scriptCount][][];
        for (i = 0; i < scriptCount; i++) {
            byte eventCount = input.readByte();
            this.scripts[i] = new short[eventCount][];
            for (int j = 0; j < eventCount; j++) {
                // Lengths are stored in bytes; halving gives the number of 16-bit words, so 20
                // bytes gives 10 shorts.
                int size = input.readShort() >> 1;
                this.scripts[i][j] = new short[size];
                for (int k = 0; k < size; k++) {
                    this.scripts[i][j][k] = input.readShort();
                }
            }
        }
        GameMenus.drawLoading(47);

        // One code block per script, read after all tracks and in the same script order.
        this.codeBlocks = new short[scriptCount][];
        for (i = 0; i < scriptCount; i++) {
            int size = input.readShort() >> 1;
            this.codeBlocks[i] = new short[size];
            for (int j = 0; j < size; j++) {

                this.codeBlocks[i][j] = input.readShort();
            }
        }
        GameMenus.drawLoading(50);

        short eventCount2 = input.readShort();
        this.eventTriggers = new byte[eventCount2][];
        this.eventCodes = new short[eventCount2][];
        for (i = 0; i < eventCount2; i++) {
            byte triggerCount = input.readByte();
            this.eventTriggers[i] = new byte[triggerCount];
            for (int j = 0; j < triggerCount; j++) {
                this.eventTriggers[i][j] = input.readByte();
            }
            // Event code lengths are also stored in bytes and halved into word counts.
            int codeSize = input.readShort() >> 1;
            this.eventCodes[i] = new short[codeSize];
            for (int j = 0; j < codeSize; j++) {

                this.eventCodes[i][j] = input.readShort();
            }
        }
        GameMenus.drawLoading(65);
    }

    /**
     * Reuses an inactive sprite of the template's kind when one exists. Otherwise it appends a
     * copy, growing the arrays by 10 slots when full.
     */
    private Actor addSprite(Actor template, int animKind, int x, int y) {
        // Reuses the highest-indexed inactive actor of the same kind, if there is one.
        Actor s = findSprite(template.kind, true);
        if (s == null) {
            s = template.copy();
            // The array is full only when its length equals `spriteCount`; it then gains ten
            // slots.
            if (this.sprites.length == this.spriteCount) {
                Actor[] temp = new Actor[this.spriteCount + 10];
                System.arraycopy(this.sprites, 0, temp, 0, this.sprites.length);
                this.sprites = null;
                this.sprites = temp;
                // The draw lists are replaced at the new length so `drawScene` can still hold
                // every actor.
                this.visibleSprites = new Actor[temp.length];
                this.sortedSprites = new Actor[temp.length];
            }

            // The new actor's `group` is its slot index, keeping `group` and index equal.
            s.group = (short) this.spriteCount;
            this.sprites[this.spriteCount] = s;
            this.spriteCount += 1;
        }

        placeSprite(s, animKind, x, y);

        return s;
    }

    /**
     * Frees everything the scene loaded and ends with `hero` and `members` set to null, so the
     * scene cannot run scripts or rebuild the party afterwards. `run` calls it last.
     */
    private void release() {
        int i;

        if (this.map != null) {
            this.map.dispose();
            this.map = null;
        }

        this.animMasks = null;
        this.layerStops = null;
        // Loading bar progress steps are shown while things are freed.
        GameMenus.drawLoading(0);
        if (this.strings != null) {
            for (i = 0; i < this.strings.length; i++) {
                this.strings[i] = null;
            }
            this.strings = null;
        }
        if (this.images != null) {
            for (i = 0; i < this.images.length; i++) {
                if (this.images[i] != null) {
                    this.images[i].release();
                }
                this.images[i] = null;
            }
            this.images = null;
        }
        GameMenus.drawLoading(2);

        if (this.sprites != null) {
            for (i = 0; i < this.sprites.length; i++) {
                if (this.sprites[i] != null) {
                    this.sprites[i].release();
                }
                this.sprites[i] = null;
            }
            this.sprites = null;
        }
        // These lists hold the same actor objects as `sprites`, so `Actor.release` is reached
        // again here for actors released above.
        if (this.visibleSprites != null) {
            for (i = 0; i < this.visibleSprites.length; i++) {
                if (this.visibleSprites[i] != null) {
                    this.visibleSprites[i].release();
                }
                this.visibleSprites[i] = null;
            }
            this.visibleSprites = null;
        }
        if (this.sortedSprites != null) {
            for (i = 0; i < this.sortedSprites.length; i++) {
                if (this.sortedSprites[i] != null) {
                    this.sortedSprites[i].release();
                }
                this.sortedSprites[i] = null;
            }
            this.sortedSprites = null;
        }
        if (this.triggerSprites != null) {
            for (i = 0; i < this.triggerSprites.length; i++) {
                if (this.triggerSprites[i] != null) {
                    this.triggerSprites[i].release();
                }
                this.triggerSprites[i] = null;
            }
            this.triggerSprites = null;
        }
        GameMenus.drawLoading(6);
        if (this.scripts != null) {
            for (i = 0; i < this.scripts.length; i++) {
                if (this.scripts[i] != null) {
                    for (int j = 0; j < this.scripts[i].length; j++) {
                        this.scripts[i][j] = null;
                    }
                    this.scripts[i] = null;
                }
            }

            this.scripts = null;
        }

        if (this.activeTracks != null) {
            for (i = 0; i < this.activeTracks.length; i++) {
                this.activeTracks[i] = null;
            }
            this.activeTracks = null;
        }

        if (this.codeBlocks != null) {
            for (i = 0; i < this.codeBlocks.length; i++) {
                this.codeBlocks[i] = null;
            }
        }

        GameMenus.drawLoading(0xa);

        if (this.eventTriggers != null) {
            for (i = 0; i < this.eventTriggers.length; i++) {
                this.eventTriggers[i] = null;
            }
            this.eventTriggers = null;
        }
        if (this.eventCodes != null) {
            for (i = 0; i < this.eventCodes.length; i++) {
                this.eventCodes[i] = null;
            }

            this.eventCodes = null;
        }

        this.code = null;
        // With the stack and cursor arrays gone, `pushCode`/`popCode` can no longer be used.
        if (this.stack != null) {
            for (i = 0; i < this.stack.length; i++) {
                this.stack[i] = null;
            }

            this.stack = null;
        }

        this.pos = null;
        GameMenus.drawLoading(14);

        this.hero = null;
        for (i = 0; i < this.members.length; i++) {
            this.members[i] = null;
        }
        this.members = null;
    }

    /**
     * Keeps the old focus so that a cutscene can give it back later.
     */
    private void pushFocus(Actor sprite) {

        this.previousFocus = this.focus;
        this.focus = sprite;
    }

    /**
     * Skips operand words without decoding them; used where a case takes a branch that does not
     * use those operands.
     */
    private void advanceCode(int wordCount) {

        this.codePos += wordCount;
    }

    /**
     * Runs one opcode. Each case reads its own operands from `code` and must use exactly the words
     * the script holds, so some cases read operands only to throw them away. A result slot is two
     * words: a kind word and then the `Game.vars` index. Unknown opcodes read nothing.
     */
    private void dispatch(int op) {
        switch (op) {

            case 0: {
                // -1 resets key state; -2 puts the hero back into tile mode 0 and focuses it
                // again; any other value is passed to `Game.sleep`.
                int value = readValue();
                if (value == -1) {
                    GameScreenCanvas.resetKeyState();
                    break;
                }
                if (value == -2) {
                    if (this.hero != null) {
                        this.hero.tileMode = 0;
                        this.hero.updateTileFlag();
                    }
                    rebuildPartyFocus();
                    pushFocus(this.hero);
                    break;
                }
                Game.sleep(value);
                break;
            }

            case 1: {
                // Assignment: the target kind word must be 2 (a variable) for the store; any other
                // kind skips the two-word value operand.
                int kind = nextWord();
                int outSlot = nextWord();
                if (kind == 2) {
                    Game.vars[outSlot] = readValue();
                    // Each assignment also checks variable 131, setting progress bit 1 once it is
                    // 2 or more.
                    if (Game.vars[131] >= 2) {
                        Game.progressFlags |= 1;
                    }
                } else {
                    advanceCode(2);
                }
                // Actors tied to variables (flag 0x40000) are refreshed after each assignment so
                // that their visibility follows the new value.
                refreshLayerFlags();
                break;
            }

            case 2: {
                int kind = nextWord();
                int outSlot = nextWord();
                if (kind == 2) {
                    // Stores a random value between the two operands; with another target kind,
                    // the four words of both operands are skipped.
                    int random = GameUtil.randomBetween(readValue(), readValue());
                    Game.vars[outSlot] = random;
                    break;
                }
                advanceCode(4);
                break;
            }

            case 3: {
                int kind = nextWord();
                int outSlot = nextWord();
                if (kind == 2) {
                    // Arithmetic on three operands: operator 0 adds, 1 subtracts, 2 multiplies, 3
                    // divides, and anything else adds. For example, 7 with operator 3 and 2 stores
                    // 3, since integer division truncates; a right operand of 0 with operator 3
                    // throws `ArithmeticException`.
                    int left = readValue();
                    int operator = readValue();
                    int right = readValue();
                    int result;
                    switch (operator) {
                        case 0:
                            result = left + right;
                            break;
                        case 1:
                            result = left - right;
                            break;
                        case 2:
                            result = left * right;
                            break;
                        case 3:
                            result = left / right;
                            break;
                        default:
                            result = left + right;
                            break;
                    }
                    Game.vars[outSlot] = result;
                    break;
                }
                // Six words are the three unused operands when the target is not a variable.
                advanceCode(6);
                break;
            }

            case 4: {
                // if / else block: the matching branch runs, the other one is skipped
                nextWord();
                // Statements in a block start with a length word followed by the opcode; the
                // length word is read and ignored here, while `skipArgs` uses it to jump over a
                // whole block.
                if (evalCondition()) {
                    nextWord();
                    int total = nextWord();
                    // The branch loops run only while `endEvent` is false, which `runEvents`
                    // ensures before each event, and they stop as soon as opcode 0x24 sets it.
                    for (int i = 0; i < total && !this.endEvent; i++) {
                        nextWord();
                        dispatch(nextWord());
                    }
                    // After the then-block, the else-block is skipped without being run.
                    skipArgs();
                    break;
                }
                // The false branch skips the then-block and then runs the else-block.
                skipArgs();
                nextWord();
                int total = nextWord();
                for (int i = 0; i < total && !this.endEvent; i++) {
                    nextWord();
                    dispatch(nextWord());
                    if (this.endEvent) {
                        break;
                    }
                }
                break;
            }

            case 5:
                // Focus only; the hero is unchanged.
                pushFocus(this.sprites[readValue()]);
                break;

            case 6:
                // Sets both the hero and the camera focus to the given actor.
                this.hero = this.sprites[readValue()];
                pushFocus(this.hero);
                break;

            case 7: {
                int placeIndex = readValue();
                // Operands: actor index, animation, x and y.
                placeSprite(this.sprites[placeIndex], readValue(), readValue(), readValue());
                break;
            }

            case 8: {
                int animIndex = readValue();
                this.sprites[animIndex].active = true;
                this.sprites[animIndex].visible = true;
                // Starts the animation without the restart flag that `placeSprite` passes.
                this.sprites[animIndex].setAnimation(readValue(), false);
                break;
            }

            case 0x9: {

                nextWord();
                int outSlot = nextWord();
                int spriteRef = readValue();
                // Stores the actor's current animation index in the target variable.
                int spriteIndex = this.sprites[spriteRef].animation;

                Game.vars[outSlot] = spriteIndex;
                break;
            }

            case 0xA: {

                int moveSprite = readValue();

                // Teleport: the old position is saved before the new coordinates are read.
                this.sprites[moveSprite].prevX = this.sprites[moveSprite].posX;

                this.sprites[moveSprite].prevY = this.sprites[moveSprite].posY;

                this.sprites[moveSprite].posX = readValue();

                this.sprites[moveSprite].posY = readValue();

                break;
            }

            case 0xB: {

                // Two result slots, one for X and one for Y, come before the actor operand.
                nextWord();
                int outX = nextWord();

                nextWord();
                int outY = nextWord();
                int spriteRef2 = readValue();

                Game.vars[outX] = this.sprites[spriteRef2].posX;

                Game.vars[outY] = this.sprites[spriteRef2].posY;

                break;
            }

            case 0xC: {

                int flagSprite = readValue();
                // Operands: actor, flag number and value; any non-zero value sets the flag.
                this.sprites[flagSprite].setFlag(readValue(), readValue() != 0);

                break;
            }

            case 0xD: {

                nextWord();
                int outA = nextWord();
                // Stores the flag as 1 or 0.
                boolean flagValue = this.sprites[readValue()].getFlag(readValue());

                int numberA = (flagValue ? 1 : 0);
                Game.vars[outA] = numberA;

                break;
            }

            case 0xE:

                // Operands: actor, data index and value.
                this.sprites[readValue()].setDataValue(readValue(), readValue());

                break;

            case 0xF: {

                nextWord();
                int outB = nextWord();

                // Stores a per-actor data word into a variable.
                short data = this.sprites[readValue()].getDataValue(readValue());

                Game.vars[outB] = data;

                break;
            }

            case 0x10: {

                // Starts a walk without waiting: flag 10 marks the walk, and each velocity gets
                // its sign from the target's side. For example, x 10 toward 50 with speed -4 gives
                // `velX` 4; an equal coordinate gives a negative velocity.
                int walkSprite = readValue();
                this.sprites[walkSprite].setFlag(10, true);
                this.sprites[walkSprite].targetX = readValue();
                this.sprites[walkSprite].targetY = readValue();
                this.sprites[walkSprite].speed = readValue();

                if (this.sprites[walkSprite].posX < this.sprites[walkSprite].targetX) {
                    this.sprites[walkSprite].velX = Math.abs((this.sprites[walkSprite].speed));
                } else {
                    this.sprites[walkSprite].velX = -Math.abs((this.sprites[walkSprite].speed));
                }

                if (this.sprites[walkSprite].posY < this.sprites[walkSprite].targetY) {
                    this.sprites[walkSprite].velY = Math.abs((this.sprites[walkSprite].speed));
                } else {
                    this.sprites[walkSprite].velY = -Math.abs((this.sprites[walkSprite].speed));
                }

                break;
            }

            case 0x11: {

                // Same setup as opcode 0x10, but the script then blocks until the walk finishes.
                int walkSync = readValue();
                this.sprites[walkSync].setFlag(10, true);
                this.sprites[walkSync].targetX = readValue();
                this.sprites[walkSync].targetY = readValue();
                this.sprites[walkSync].speed = readValue();

                if (this.sprites[walkSync].posX < this.sprites[walkSync].targetX) {
                    this.sprites[walkSync].velX = Math.abs((this.sprites[walkSync].speed));
                } else {
                    this.sprites[walkSync].velX = -Math.abs((this.sprites[walkSync].speed));
                }

                if (this.sprites[walkSync].posY < this.sprites[walkSync].targetY) {
                    this.sprites[walkSync].velY = Math.abs((this.sprites[walkSync].speed));
                } else {
                    this.sprites[walkSync].velY = -Math.abs((this.sprites[walkSync].speed));
                }

                Actor walkActor = this.sprites[walkSync];

                // Blocks until flag 10 is cleared, advancing this actor's state and every active
                // animation and redrawing every 60 ms.
                while (walkActor.getFlag(10)) {
                    walkActor.updateState();
                    updateSprites();
                    drawScene(Game.graphics);
                    Game.canvas.flush();
                    Game.sleep(60L);
                }
                // At the end of its walk, the hero refreshes its tile flag unless it is in move
                // state 2.
                if (walkActor == this.hero) {
                    if (Actor.moveState != 0x2) {
                        walkActor.updateTileFlag();
                    }
                }

                break;
            }

            case 0x12: {

                // Shows an actor, restarts an animation and blocks, redrawing, until `animDone` is
                // set.
                int animSprite = readValue();
                this.sprites[animSprite].active = true;

                this.sprites[animSprite].visible = true;
                this.sprites[animSprite].setAnimation(readValue(), true);

                Actor waitActor = this.sprites[animSprite];

                while (waitActor.animDone == false) {
                    updateSprites();
                    drawScene(Game.graphics);
                    Game.canvas.flush();
                    Game.sleep(60L);
                }

                break;
            }

            case 19:

                // Opcodes 19 and 20 both add a copy of the given actor's kind at an animation and
                // position, reusing an inactive actor when there is one.
                addSprite(this.sprites[readValue()], readValue(), readValue(), readValue());

                break;

            case 20:

                addSprite(this.sprites[readValue()], readValue(), readValue(), readValue());

                break;

            case 21:

                // Deactivates the actor through `setActive(false)`.
                this.sprites[readValue()].setActive(false);

                break;

            case 22: {

                nextWord();
                int outKind = nextWord();

                // Stores the index of an inactive actor of the same kind as the given actor, or -1
                // if there is none.
                int kindIndex = this.sprites[readValue()].kind;

                Actor findActor = findSprite(kindIndex, true);

                short indexValue = (findActor == null) ? -1 : findActor.group;
                Game.vars[outKind] = indexValue;

                break;
            }

            case 23: {

                nextWord();
                int outIndex = nextWord();

                // Like opcode 22, but the kind is given directly.
                int findKind = readValue();

                Actor findActor2 = findSprite(findKind, true);

                short idValue = (findActor2 == null) ? -1 : findActor2.group;

                Game.vars[outIndex] = idValue;

                break;
            }

            case 24: {
                // scripted cutscene: each track moves one sprite between keyframes of 5 words
                int stepNumber;
                // The first operand equal to 1 requests shutter bars; the second selects the
                // script.
                if (readValue() == 1) {
                    stepNumber = 1;
                } else {
                    stepNumber = 0;
                }
                int scriptIndex = readValue();

                GameScreenCanvas screen = Game.canvas;
                com.a.a.ui.Graphics g = screen.getGraphics();

                // The hero is put back into normal movement and its current direction pose
                // (animation modulo 8) before the cutscene starts.
                Actor.moveState = 0;

                this.hero.setAnimation((this.hero.animation % 8), false);
                this.hero.updateTileFlag();

                this.activeTracks = this.scripts[scriptIndex];
                this.stepFrame = 0;
                this.aniEnd = false;

                short[][] tracks = this.activeTracks;

                for (int i = 0; i < tracks.length; i++) {

                    // Clearing bit 0x8000 on word 0 makes every track run, even if an earlier run
                    // left it set.
                    tracks[i][0] &= ~0x8000;
                    Actor actorStep = this.sprites[tracks[i][0]];

                    if (i == 0) {
                        // The camera follows the actor of the first track.
                        pushFocus(actorStep);
                    }

                    // The first keyframe's x and y are replaced with where the actor stands now,
                    // so motion starts from its current spot.
                    tracks[i][2] = (short) actorStep.posX;
                    tracks[i][3] = (short) actorStep.posY;
                }

                // The caller's code and cursor are saved; the script's code block is then read
                // from word 1.
                pushCode();

                this.code = this.codeBlocks[scriptIndex];
                this.codePos = 1;

                if (stepNumber != 0) {
                    this.offset = 0;
                    // With the black screen overlay on, the bars appear at once; otherwise they
                    // grow 2 px per 60 ms, which is 30 frames to reach 60 px on a 360 px screen.
                    if ((this.topBarC & 0x1) != 0) {
                        this.offset = (this.screenHeight / 0x6);
                    } else {

                        while (this.offset < this.screenHeight / 0x6) {
                            this.offset += 2;
                            if (this.offset > this.screenHeight / 0x6) {
                                this.offset = this.screenHeight / 0x6;
                            }

                            drawScene(g);
                            Game.canvas.flush();
                            Game.sleep(60L);
                        }

                    }

                }

                // Moves the walk marker out of view and keeps it active while the cutscene runs.
                if (this.walkPoint != null) {
                    this.walkPoint.autoDeactivate = false;
                    this.walkPoint.posX = -100;
                }

                while (this.aniEnd == false) {
                    // Each pass is paced to at least 80 ms by the `yield` loop at its end.
                    long time = System.currentTimeMillis() + 80L;

                    short[][] activeTracks2 = this.activeTracks;
                    int currentFrame = this.stepFrame++;

                    if (this.map != null) {
                        this.map.updateSprites();
                    }

                    for (int i = 0; i < activeTracks2.length; i++) {
                        boolean isMainTrack = (i == 0);
                        short[] track = activeTracks2[i];

                        if ((track[0] & 0x8000) != 0) {
                            continue;
                        }

                        Actor actorStep = this.sprites[track[0]];

                        int keyIndex = -1;
                        int nextKey = 1;

                        // Finds the keyframes around the current frame: `keyIndex` is the last one
                        // whose frame is at or below it, and `nextKey` is the first one above it,
                        // or -1. For keyframes at frames 0, 10 and 20 (offsets 1, 6, 11), frame 12
                        // gives 6 and 11. The first keyframe must be at frame 0 so that `keyIndex`
                        // is set on the first pass.
                        while (true) {
                            if (nextKey >= track.length) {
                                nextKey = -1;
                                break;
                            }
                            if (currentFrame < track[nextKey]) {
                                break;
                            }
                            keyIndex = nextKey;
                            nextKey += 5;
                        }

                        // Flag bits match the class constants: 0x4000 (FLAG_NO_ACTIVE)
                        // deactivates, 0x8000 (FLAG_SKIP_LAYER) hides, and 0x2000/0x1000
                        // (FLAG_SHIFT_X/Y) set flipX/flipY. The low byte (MASK_BYTE) picks the
                        // animation passed to setFrameChoice. Deactivation is never undone inside
                        // the loop.
                        short flags = track[keyIndex + 3];

                        if ((flags & 0x4000) != 0) {
                            actorStep.active = false;
                        }

                        if ((flags & 0x8000) != 0) {
                            actorStep.visible = false;
                        } else {
                            actorStep.visible = true;

                            actorStep.inBounds = true;
                        }

                        if ((flags & 0x2000) != 0) {

                            actorStep.flipX = true;
                        } else {
                            actorStep.flipX = false;
                        }

                        if ((flags & 0x1000) != 0) {
                            actorStep.flipY = true;
                        } else {
                            actorStep.flipY = false;
                        }

                        int stepX = actorStep.posX;
                        int stepY = actorStep.posY;

                        // Moves by the remaining distance divided by the remaining frames. For
                        // example, x 100 toward 130 with 6 frames left steps to 105; with one
                        // frame left the step lands exactly on the target.
                        if (nextKey > 0) {
                            stepX += (track[nextKey + 1] - stepX) / (track[nextKey] - currentFrame);

                            stepY += (track[nextKey + 2] - stepY) / (track[nextKey] - currentFrame);
                        }

                        // Track actors take their frame from the key's animation and the frames
                        // elapsed since that key, not from `updateAnimation`.
                        actorStep.setFrameChoice(track[keyIndex + 3] & 0xff, currentFrame - track[keyIndex]);

                        actorStep.posX = stepX;
                        actorStep.posY = stepY;

                        // A non-negative marker runs one opcode only on the key's first frame. The
                        // marker's value is not used as an index: opcodes are taken in turn from
                        // the code block, so the block must list them in the order keys fire, in
                        // track order within a frame.
                        if (track[keyIndex + 4] >= 0 && currentFrame == track[keyIndex]) {
                            this.codePos++;
                            dispatch(this.code[this.codePos++]);
                        }

                        // The cutscene ends when the first track runs out of keys; the other
                        // tracks still get this last frame.
                        if (isMainTrack) {
                            if (nextKey < 0) {

                                this.aniEnd = true;

                                continue;
                            }
                            // Keys one frame apart on the main track set the map's `dirty` flag.
                            if (track[nextKey] - track[keyIndex] <= 1) {
                                this.map.dirty = true;
                            }
                        }

                    }

                    updateCamera();

                    for (int i = 0; i < this.spriteCount; i++) {
                        // Actors with flag 0x800 keep their current `inBounds` value and are not
                        // culled here.
                        if ((this.sprites[i].flags & 0x800) != 0) {
                            continue;
                        }

                        // An actor counts as on screen when its offset box overlaps the camera
                        // rectangle.
                        boolean inCamera = (this.sprites[i].posX + this.sprites[i].getOffsetRight() >= this.cameraX && this.sprites[i].posX + this.sprites[i].getOffsetLeft() <= this.cameraX + this.screenWidth && this.sprites[i].posY + this.sprites[i].getOffsetBottom() >= this.cameraY && this.sprites[i].posY + this.sprites[i].getOffsetTop() <= this.cameraY + this.screenHeight);

                        this.sprites[i].inBounds = inCamera;
                    }

                    short[][] currentTracks = this.activeTracks;
                    for (int i = 0; i < this.spriteCount; i++) {
                        if (this.sprites[i].inBounds) {
                            boolean isStepSprite = false;

                            // Actors not driven by a track still animate normally; track actors
                            // are skipped because `setFrameChoice` already set their frame.
                            for (int trackIndex = 0; trackIndex < currentTracks.length; trackIndex++) {
                                if (this.sprites[i].group == currentTracks[trackIndex][0]) {
                                    isStepSprite = true;
                                    break;
                                }
                            }

                            if (!isStepSprite) {
                                this.sprites[i].updateAnimation();
                            }
                        }
                    }

                    drawScene(g);
                    screen.flush();
                    while (time > System.currentTimeMillis()) {
                        Thread.yield();
                    }
                }

                if (this.walkPoint != null) {
                    this.walkPoint.autoDeactivate = true;
                }

                // The restore steps, including `popCode`, run only when `Game.gameState` is not 1,
                // the value `loadLevel` sets; otherwise the saved code frame stays on the stack.
                if (Game.gameState != 1) {
                    if (stepNumber != 0) {
                        if ((this.topBarC & 0x1) != 0) {
                            this.offset = 0;
                        } else {
                            // Bars retract 2 px per 60 ms frame, the reverse of the opening
                            // animation.
                            while (this.offset > 0) {
                                this.offset -= 2;
                                if (this.offset < 0) {
                                    this.offset = 0;
                                }

                                drawScene(g);
                                Game.canvas.flush();
                                Game.sleep(60L);
                            }
                        }
                    }
                    popCode();
                    // Party actors are chained again and shown, then focus goes back to the actor
                    // recorded by the last `pushFocus`.
                    rebuildPartyFocus();

                    for (int i = 0; i < Game.party.memberCount; i++) {
                        if (this.members[Game.party.members[i].job] != null) {
                            this.members[Game.party.members[i].job].active = true;

                            this.members[Game.party.members[i].job].visible = true;
                        }
                    }
                    pushFocus(this.previousFocus);
                    if (this.hero != null) {
                        this.hero.updateTileFlag();
                    }
                    // Clears released keys so that input pressed during the cutscene does not
                    // carry over.
                    GameScreenCanvas.clearReleasedKeys();
                }

                break;
            }

            case 25:

                Actor.moveState = 0;
                // Operands are passed straight to `Game.changeMap`, in the same order.
                Game.changeMap(readValue(), readValue(), readValue(), readValue());

                break;

            case 26: {

                drawScene(Game.graphics);
                // The message string is read before the portrait actor, its frame and the title
                // string.
                String msstr = this.strings[readValue()];

                showDialog(readValue(), readValue(), msstr, this.strings[readValue()]);

                break;
            }

            case 27: {

                drawScene(Game.graphics);
                // The first operand is read and ignored; the second picks the message string.
                readValue();
                String smsstr = this.strings[readValue()];
                GameMenus.showMessage(Game.graphics, smsstr, -1);

                break;
            }

            case 28: {

                drawScene(Game.graphics);

                int frame = readValue();
                // The text box is 150 px square, centred on the 360 px screen at (105, 105).
                int size = Math.min(150, 360);
                GameMenus.typeText(Game.graphics, this.strings[readValue()], frame, (this.screenWidth - size) / 2, (this.screenHeight - size) / 2, size, size, GameScreenCanvas.fontHeight, GameScreenCanvas.fontHeight);

                break;
            }

            case 29:

                // Nine operands are read to keep the stream aligned; their values are not used.
                for (int i = 0; i < 9; i++) {
                    readValue();
                }
                break;

            case 30: {

                int effectSprite = readValue();
                int effectFrame = readValue();
                com.a.a.ui.Graphics effectGraphics = Game.canvas.getGraphics();
                int effectX = this.screenWidth / (0x2);
                int effectY = this.screenHeight / (0x2);
                // Restarts the actor's current animation and plays it on a black screen at the
                // screen centre until `animDone` is set, then shows seven flash rounds with colour
                // mode `effectFrame`.
                this.sprites[effectSprite].setAnimation(this.sprites[effectSprite].animation, true);

                while (this.sprites[effectSprite].animDone != true) {
                    effectGraphics.setColor(0);
                    effectGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    this.sprites[effectSprite].animSet.drawFrame(Game.graphics, effectX, effectY, this.sprites[effectSprite].flipX, this.sprites[effectSprite].flipY, this.sprites[effectSprite].frame);

                    this.sprites[effectSprite].updateAnimation();
                    Game.canvas.flush();
                    Game.sleep(60L);
                }

                drawFlash(effectGraphics, 0x7, effectFrame);

                break;
            }

            case 0x1F:
            case 0x20: {

                // 0x1F plays the outward transition and 0x20 the inward one; the operand is read
                // and ignored.
                boolean isOutward = (op == 0x1f);
                readValue();

                playTransition(isOutward);

                break;
            }

            case 0x21:

                // Sets the screen shake length and vibrates for 500.
                GameScreenCanvas.shakeFrames = readValue();

                GameUtil.vibrate(500);

                break;

            case 0x22:
            case 0x23: {

                int effectValue = readValue();
                if (op == 0x22) {
                    // 0x22 sets overlay bit `1 << value` (value 2 gives 0x4, snow) and redraws
                    // once; 0x23 clears it and turns overlays off when no bit remains.
                    this.topBarC = (0x1 << effectValue) | this.topBarC;
                    this.topBarS = true;
                    // Turning on bit 0x10 resets the menu particles first.
                    if ((this.topBarC & 0x10) != 0) {
                        GameMenus.initParticles();
                    }

                    drawScene(Game.graphics);
                    Game.canvas.flush();
                    Game.sleep(50L);
                } else {
                    this.topBarC = ~(0x1 << effectValue) & this.topBarC;
                    if (this.topBarC == 0) {
                        this.topBarS = false;
                    }
                }
                break;
            }

            case 0x24:

                // Ends the current event; the operand is read and ignored.
                readValue();
                this.endEvent = true;
                break;

            case 0x25: {

                int kind = nextWord();
                int outSelect = nextWord();
                if (kind == 2) {
                    // For a variable target, the two words after the slot and one operand are
                    // skipped, and the result is a choice between the two strings that follow.
                    advanceCode(2);
                    readValue();

                    drawScene(Game.graphics);

                    Game.vars[outSelect] = GameMenus.selectFromText(0, this.strings[readValue()], this.strings[readValue()], false, null);
                    break;
                }
                advanceCode(6);

                break;
            }

            case 0x26: {

                int kind = nextWord();
                int outResult = nextWord();
                if (kind == 2) {
                    // Stores 1 when the scroll prompt is confirmed and 0 otherwise.
                    boolean isTrue = GameMenus.confirmScroll(Game.graphics, this.strings[readValue()]);
                    int codeValue = isTrue ? 1 : 0;

                    Game.vars[outResult] = codeValue;
                    break;
                }
                advanceCode(2);

                break;
            }

            case 0x27:

                // Resets audio, then resumes the current track if sound is on and stops sound
                // otherwise.
                Game.resetAudio();
                if (GameUtil.soundEnabled) {
                    GameUtil.playMusicWithVolume(GameUtil.currentSoundId, GameUtil.loopFlag);
                } else {

                    GameUtil.stopSound();
                }

                break;

            case 0x28:

                // A second operand of 0 passes true, and any other value passes false.
                GameUtil.playMusicWithVolume(readValue(), readValue() == 0);
                break;

            case 0x29: {

                int actionId = readValue();

                String preset = this.strings[readValue()];

                // The CG plays only for negative ids; the preset string is read in either case.
                if (actionId < 0) {
                    GameMenus.playStoryCg(actionId, preset);
                }

                break;
            }

            case 0x2A: {

                // Stores 1 if purchase bit `teleportId` is already set; otherwise it tries
                // purchase 6 for id 0 or 15 for any other id, storing 1 only on success.
                int resultSlot = readTargetSlot();

                readValue();

                int teleportId = readValue();

                Game.vars[resultSlot] = 0;

                if ((Game.purchasedBits & (0x1 << teleportId)) != 0) {
                    Game.vars[resultSlot] = 1;
                    break;
                }
                if (Game.purchase((teleportId == 0 ? 6 : 15))) {
                    Game.vars[resultSlot] = 1;
                }

                break;
            }

            case 0x2B:

                // The hint number is parsed from a string and reduced by one, so "3" shows hint 2;
                // a string that is not a number throws `NumberFormatException`.
                GameUtil.showHint(Integer.parseInt(this.strings[readValue()]) - 1);

                break;

            case 0x2E:
            case 0x2F:

                // 0x2F passes true as the last argument and 0x2E passes false.
                GameMenus.showScrollText(Game.graphics, this.strings[readValue()], op == 0x2f);

                break;

            case 0x30:

                Game.destroy();
                break;

            case 50:

                // Flashes the message in red, then changes to map 0.
                GameMenus.flashText(Game.graphics, this.strings[readValue()], 0xff0000, true, false);

                Game.changeMap(0, -1, -1, -1);

                break;

            case 51: {

                int equipSlot = readTargetSlot();

                // Stores the id of the hero's slot 0 equipment, or -1 when that slot is empty.
                Equipment equip = Game.heroes[readValue()].getEquipped(0);

                if (equip == null) {
                    Game.vars[equipSlot] = -1;
                    break;
                }

                Game.vars[equipSlot] = equip.id;

                break;
            }

            case 52:

                Game.heroes[readValue()].unequipWeapon(0);

                break;

            case 53: {

                int equipSlot = readTargetSlot();

                short equipLevel = Game.heroes[readValue()].attackBonus;

                Game.vars[equipSlot] = equipLevel;

                break;
            }

            case 54:

                Game.heroes[readValue()].attackBonus += readValue();

                break;

            case 55: {

                // The gold amount is read before the result slot words, which is fine because
                // reading gold consumes no code.
                int gold = Game.party.getGold();

                nextWord();

                int resultSlot1 = nextWord();

                Game.vars[resultSlot1] = gold;

                break;
            }

            case 56:

                Game.party.addGold(readValue());

                break;

            case 57: {
                int resultSlot2 = readTargetSlot();
                Helper statHero = Game.heroes[readValue()];

                int stat = -1;

                // Stat codes 0 to 3 and 5 to 7 map to hero fields; 4 and unknown codes store -1.
                switch (readValue()) {
                    case 0:
                        stat = statHero.maxAttack;
                        break;
                    case 1:
                        stat = statHero.minAttack;
                        break;
                    case 2:
                        stat = statHero.hp;
                        break;
                    case 3:
                        stat = statHero.maxEnergy;
                        break;
                    case 5:
                        stat = statHero.resistBase;
                        break;
                    case 6:
                        stat = statHero.critBase;
                        break;
                    case 7:
                        stat = statHero.evadeBase;
                        break;
                    default:
                        break;
                }

                Game.vars[resultSlot2] = stat;

                break;
            }

            case 0x3A: {

                Hero itemHero = Game.heroes[readValue()];

                int itemAttribute = readValue();

                int bonusValue = readValue();

                boolean isInParty = false;

                // Bonuses apply only to heroes whose `job` matches a current party member; the
                // stats are then recalculated.
                for (int i = 0; i < Game.party.memberCount; i++) {
                    if (itemHero.job == Game.party.members[i].job) {
                        isInParty = true;
                        break;
                    }
                }

                if (isInParty) {
                    switch (itemAttribute) {
                        case 0:
                            itemHero.bonusMaxAttack += bonusValue;
                            break;
                        case 1:
                            itemHero.bonusMinAttack += bonusValue;
                            break;
                        case 2:
                            itemHero.bonusHp += bonusValue;
                            break;
                        case 3:
                            itemHero.bonusEnergy += bonusValue;
                            break;
                        case 5:
                            itemHero.bonusResist += bonusValue;
                            break;
                        case 6:
                            itemHero.bonusCritical += bonusValue;
                            break;
                        case 7:
                            itemHero.bonusEvade += bonusValue;
                            break;
                        default:
                            break;
                    }

                    itemHero.recalcStats();
                }

                break;
            }

            case 0x3B: {

                int resultSlot2 = readTargetSlot();
                int itemReaSum = Game.party.getItemAmount(readValue(), readValue());

                Game.vars[resultSlot2] = itemReaSum;

                break;
            }

            case 0x3C: {

                int itemAddType = readValue();
                int itemAddId = readValue();
                int itemAddSum = readValue();

                // Type 0 is equipment and type 1 is items; a negative amount removes that many,
                // and added equipment is marked as new.
                switch (itemAddType) {

                    case 0:

                        if ((itemAddSum) < 0) {
                            Game.party.removeEquip((short) itemAddId, -itemAddSum);
                        } else {
                            Game.party.addEquip(itemAddId, itemAddSum);
                            Game.newItemFlags[itemAddId] = true;
                        }

                        break;

                    case 0x1:

                        if ((itemAddSum) < 0) {
                            Game.party.removeItem(itemAddId, -itemAddSum);
                        } else {

                            Game.party.addItem(itemAddId, itemAddSum);
                        }

                        break;

                    default:
                        break;
                }

                break;
            }

            case 0x3D:

                Game.heroes[readValue()].expPoints += readValue();

                break;

            case 0x3E:

                Game.heroes[readValue()].learnSkill((short) readValue());

                break;

            case 0x3F: {

                int resultSlot3 = readTargetSlot();

                // Operands in order: script id, two name strings, two levels, music id, then ten
                // booleans that set battle flag bits 0x2, 0x8, 0x4, 0x10, 0x20, 0x40, 0x80, 0x100,
                // 0x200 and 0x400. For example, only the first and third true give 0x6.
                int scriptRef = readValue();

                String playerName = this.strings[readValue()];

                String oppositeName = this.strings[readValue()];

                int playerLevel = readValue();
                int oppositeLevel = readValue();
                int musicRef = readValue();

                int battleFlag = 0;

                if (readBool()) {
                    battleFlag = 0x2;
                }

                if (readBool()) {
                    battleFlag |= 0x8;
                }

                if (readBool()) {
                    battleFlag |= 0x4;
                }

                if (readBool()) {
                    battleFlag |= 16;
                }

                if (readBool()) {
                    battleFlag |= 32;
                }

                if (readBool()) {
                    battleFlag |= 0x40;
                }

                if (readBool()) {
                    battleFlag |= 0x80;
                }

                if (readBool()) {
                    battleFlag |= 0x100;
                }

                if (readBool()) {
                    battleFlag |= 0x200;
                }
                if (readBool()) {
                    battleFlag |= 0x400;
                }

                Game.world.drawFlash(Game.graphics, 5, 0);

                GameMenus.drawLoading(5);

                BattleScene battle = new BattleScene();

                battle.setBattleData(playerName, playerLevel, oppositeLevel, oppositeName);

                int result = battle.startBattle(scriptRef, battleFlag, musicRef);

                // After the battle, flag 0x400 reinitialises every unit.
                if ((BattleScene.battleFlags & 0x400) != 0) {
                    Game.party.initAllUnits();
                }
                // Result 2 without flag 0x40 or 0x200 sends the party to map 0, moves the hero far
                // off to y -19000 and shows a message. The result variable is then left unwritten
                // and event 12 does not run.
                if (result == 0x2) {
                    if ((BattleScene.battleFlags & 0x40) == 0 && (BattleScene.battleFlags & 0x200) == 0) {
                        Game.changeMap(0, -1, -1, -1);
                        this.hero.posY = -19000;
                        GameMenus.showInfo("胜败乃兵家常事，大侠请重新来过。");
                        break;
                    }
                    if ((BattleScene.battleFlags & 0x400) != 0) {
                        Game.party.initAllUnits();
                    } else {

                        Game.party.resetAllUnits();
                    }

                }
                // Event type 12 runs after the battle, before the result is stored.
                runEvents(0xc);
                Game.vars[resultSlot3] = result;

                break;
            }

            case 0x40:

                for (int i = 0; i < Game.party.memberCount; i++) {
                    Game.party.members[i].onTurnReset();
                }

                break;

            case 0x41: {

                int displayType = readValue();

                GameMenus.runInventory(Game.graphics, displayType, this);

                break;
            }

            case 0x42: {

                int resultSlot3 = readTargetSlot();

                // Stores 1 when the given index is below the party size, so the member exists, and
                // 0 otherwise.
                int memberCount = readValue() < Game.party.memberCount ? 1 : 0;

                Game.vars[resultSlot3] = memberCount;

                break;
            }

            case 0x43:

                Game.hintText = this.strings[readValue()];
                Game.hintTitle = readValue();

                break;

            case 0x44: {

                Actor.moveState = 0;
                this.hero.updateTileFlag();

                int joinHeroId = readValue();
                Game.party.addMember(joinHeroId);
                rebuildPartyFocus();

                break;
            }

            case 0x45: {

                int kickHeroId = readValue();
                Game.party.removeMember((short) kickHeroId);
                rebuildPartyFocus();

                break;
            }

            case 0x46: {

                int memberIndex = readValue();
                boolean memberLocked = readBool();
                if (memberIndex >= 0 && memberIndex < Game.heroes.length) {
                    Game.heroes[memberIndex].locked = memberLocked;
                }
                break;
            }

            case 0x47:

                // Restarts the map-name caption from frame 0.
                this.count = 0;
                this.visible = true;
                break;

            case 0x48:

                readValue();
                break;

            case 0x49: {

                int resultSlot3 = readTargetSlot();

                int statValue = 0;

                switch (readValue()) {
                    case 0:
                        // Code 2 gives the points left; for example, a total of 10 with 4 spent
                        // stores 6.
                        statValue = Game.statTotal;
                        break;
                    case 1:
                        statValue = Game.statSpent;
                        break;
                    case 2:
                        statValue = Game.statTotal - Game.statSpent;
                        break;
                    case 3:
                        statValue = Game.statExtra;
                        break;
                    case 4:
                        statValue = Game.statRecord;
                        break;
                    default:
                        break;
                }

                Game.vars[resultSlot3] = statValue;

                break;
            }

            case 0x4A:

                for (int i = 0; i < this.spriteCount; i++) {

                    // Deactivates every actor carrying flag 0x800.
                    if ((this.sprites[i].flags & 0x800) != 0) {
                        this.sprites[i].active = false;
                    }
                }

                break;

            case 0x4B: {

                int resultSlot3 = readTargetSlot();

                short getExp = Game.heroes[readValue()].level;

                Game.vars[resultSlot3] = getExp;

                break;
            }

            case 0x4C:
                readValue();
                break;

            case 0x4D: {

                // Shows actors with flag 0x800 when the operand is 1 and hides them otherwise.
                boolean varC = (readValue() == 1);

                for (int i = 0; i < this.spriteCount; i++) {

                    if ((this.sprites[i].flags & 0x800) != 0) {
                        this.sprites[i].visible = varC;
                    }
                }

                break;
            }

            case 0x4E: {

                int mode = readValue();
                // Asks for the step pack only when the mode is 1, it is not owned, and variable 0
                // is at least 20.
                if (mode != 0 && mode == 1 && !Game.stepPackOwned && Game.vars[0] >= 20) {
                    checkStepPrerequisite();
                }
                break;
            }

            case 0x4F: {
                int resultSlot = readTargetSlot();
                int amount = Game.queryCount(1);
                Game.vars[resultSlot] = amount;
                break;
            }

            case 0x50: {

                // Slots are reused in turn, wrapping back to the first when the list ends.
                if (this.triggerIndex >= this.triggerSprites.length) {
                    this.triggerIndex = 0;
                }
                Actor trigger = this.triggerSprites[this.triggerIndex];
                trigger.posX = readValue();
                trigger.posY = readValue();
                trigger.data[0] = (short) readValue();
                trigger.data[1] = (short) readValue();
                // data[0] 1, 2 or 3 chooses the icon animation. For items, kind picks a
                // default that the item's own cooldown overrides when it is not -1.
                if (trigger.data[0] == 1) {
                    trigger.setAnimation(28, true);
                } else if (trigger.data[0] == 2) {
                    Equipment item = ItemTable.buildItem(0, trigger.data[1]);
                    if (item.kind == 0) {
                        trigger.setAnimation(0, true);
                    } else if (item.kind == 1) {
                        trigger.setAnimation(4, true);
                    } else if (item.kind == 2) {
                        trigger.setAnimation(20, true);
                    } else if (item.kind == 3) {
                        trigger.setAnimation(31, true);
                    }
                    if (item.cooldown != -1) {
                        trigger.setAnimation(item.cooldown, true);
                    }
                } else if (trigger.data[0] == 3) {
                    Equipment item = ItemTable.buildItem(1, trigger.data[1]);
                    trigger.setAnimation(30, true);
                    if (item.cooldown != -1) {
                        trigger.setAnimation(item.cooldown, true);
                    }
                }
                this.triggerIndex++;
                break;
            }

            case 0x51: {
                int weaponId = readValue();
                // Kind 5 weapons also show an unseal message.
                Game.unsealedWeapons[weaponId] = true;
                Equipment item = ItemTable.buildItem(1, weaponId);
                if (item.kind == 5) {
                    Game.unsealedWeapons[weaponId] = true;
                    GameMenus.showMessage(Game.graphics, new StringBuffer("#1").append(item.name).append("#0已解封").toString(), 10);
                }
                break;
            }

            case 0x52: {
                int weaponId = readValue();
                // Marks the weapon as obtained and unsealed; kind 5 weapons also show the unseal
                // message.
                Game.obtainedWeapons[weaponId] = true;
                Equipment item = ItemTable.buildItem(1, weaponId);
                if (item.kind == 5) {
                    GameMenus.showMessage(Game.graphics, new StringBuffer("#1").append(item.name).append("#0已解封").toString(), 10);
                }
                Game.unsealedWeapons[weaponId] = true;
                break;
            }

            case 0x53: {
                int times = readValue();
                for (int i = 0; i < times; i++) {
                    // Redraws and flushes the menu background the given number of times.
                    MenuPainter.drawBackground(Game.graphics);
                    GameMenus.flushScreen();
                }
                break;
            }

            case 0x54: {
                int noticeType = readValue();
                // The flag operand is true only when it equals 1.
                boolean noticeFlag = readValue() == 1;
                int textIndex = readValue();
                String text = this.strings[textIndex];
                GameMenus.playCgScene(Game.graphics, noticeType, noticeFlag, text);
                break;
            }

            case 0x55: {
                int textIndex = readValue();
                String text = this.strings[textIndex];
                GameMenus.showPanorama(Game.graphics, text);
                break;
            }

            case 0x56:

                GameMenus.noop();

                break;

            case 0x57: {

                boolean show = readValue() == 1;
                GameMenus.setSceneSuspended(show);

                break;
            }

            case 0x58: {

                int first = readValue();
                int second = readValue();
                int third = readValue();
                GameMenus.scrollCredits(Game.graphics, first, second, third);

                break;
            }

            case 0x59:

                readValue();
                readValue();
                readValue();
                // Three operands are read and ignored before the panel is shown.
                Game.showPanel(250, 454, 0);
                break;

            case 0x5A:

                // Returns to the location saved in `Game`'s return fields.
                Game.changeMap(Game.returnMapId, Game.returnSceneId, Game.returnX, Game.returnY);
                break;

            case 0x5B: {

                int heroIndex = readValue();
                int levels = readValue();
                // showDetail is set only while gainLevels runs and is always turned off afterwards.
                GameMenus.showDetail = readBool();
                Game.heroes[heroIndex].gainLevels(levels);
                GameMenus.showDetail = false;
                break;
            }

            case 0x5C:

                // Upgrades equipment through `Equipment.upgradeEquipment`; this opcode takes no
                // operands.
                Equipment.upgradeEquipment();
                break;

            case 0x5D: {

                int heroIndex = readValue();
                int[] itemIds = new int[4];
                for (int i = 0; i < itemIds.length; i++) {
                    itemIds[i] = readValue();
                    // Four item ids follow the hero index. Ids outside 0..equipTableSize-1, such as -1,
                    // leave that slot untouched.
                    if (itemIds[i] >= 0 && itemIds[i] < ItemTable.equipTableSize) {
                        Equipment item = ItemTable.buildItem(0, itemIds[i]);
                        Game.heroes[heroIndex].setEquipSlot(item.kind, (short) itemIds[i]);
                    }
                }
                break;
            }

            case 0x5E: {

                int page = readValue();
                GameMenus.showNotice(Game.graphics, page);
                break;
            }

            case 0x5F: {

                int resultSlot3 = readTargetSlot();

                // The item type is clamped to 0 or 1, so 5 checks type 1; the variable gets 1 if
                // the party has the item.
                int itemType = GameUtil.clamp(readValue(), 0, 1);
                int itemId = readValue();

                boolean result1 = Party.hasItem(itemType, itemId);

                Game.vars[resultSlot3] = (result1 ? 1 : 0);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Scans from the last actor down and returns the first inactive one of the kind, or null;
     * because of the scan order, newer actors are reused first.
     */
    private Actor findSprite(int kind, boolean inactive) {
        Actor found = null;

        for (int i = this.spriteCount - 1; i >= 0; i--) {
            if ((this.sprites[i] != null) && (this.sprites[i].kind == kind)) {

                if (!this.sprites[i].active) {
                    found = this.sprites[i];
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Draws the sorted actors of one layer. When the map is painted in one pass, every map part
     * after the layer's stop is also redrawn over each actor, so later parts in map order cover
     * it.
     */
    private void drawLayer(com.a.a.ui.Graphics g, int layer) {
        for (int i = 0; i < this.sortedCount; i++) {
            Actor sprite = this.sortedSprites[i];
            if (sprite == null) {
                continue;
            }

            if (sprite.layer == layer) {

                sprite.renderAt(g, this.cameraX, this.cameraY);

                if (this.map.loaded && (this.layerStops.length != 0)) {
                    // Layer numbers index `layerStops`, so every actor layer must be below its
                    // length.
                    int layerStart = layerStops[(sprite.layer)] + 1;
                    for (int j = layerStart; j < this.map.spriteCount; j++) {
                        if (this.map.sprites[j].type == MapLayer.LAYER_TILES) {
                            sprite.drawOverlappingTiles(j, g);
                        } else if (this.map.sprites[j].type == MapLayer.LAYER_SPRITE) {

                            sprite.drawBlockAt(j, g);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds `triggerSprites` from actors flagged 0x20000 and resets the reuse index.
     */
    private void buildTriggerList() {
        Vector triggers = new Vector();

        for (int i = 0; i < this.spriteCount; i++) {

            if ((this.sprites[i].flags & 0x20000) != 0) {
                triggers.addElement(this.sprites[i]);
            }
        }

        this.triggerSprites = new Actor[triggers.size()];
        for (int i = 0; i < triggers.size(); i++) {
            this.triggerSprites[i] = (Actor) triggers.elementAt(i);
        }

        this.triggerIndex = 0;
    }

    /**
     * Loads the tile map, sets camera limits, chooses single-pass or interleaved map painting,
     * binds actor images and restores saved trigger state. Any `Throwable` is logged and
     * swallowed, leaving a partly prepared scene.
     */
    private void loadMapData() {
        int mapEnd;

        Game.tipIndex = (GameUtil.randomBetween(INDEX_NONE, Game.loadingTips.length - 1));
        try {
            if (this.mapIndex >= 0) {

                GameMenus.drawLoading(70);

                this.map = TileMap.load(this.mapIndex, this.screenWidth, this.screenHeight);

                GameMenus.drawLoading(76);

                this.mapPixelWidth = this.map.tileWidth * this.map.mapCols;
                this.mapPixelHeight = this.map.tileHeight * this.map.mapRows;

                // For example, 40 columns of 16 px give 640 px, so the maximum x is 640 - 360 =
                // 280; maps smaller than the screen get 0.
                this.cameraMaxX = Math.max(0, this.mapPixelWidth - this.screenWidth);
                this.cameraMaxY = Math.max(0, this.mapPixelHeight - this.screenHeight);

                // Only map parts up to the first layer stop are checked, or all parts when there
                // are no stops.
                if ((this.layerStops.length) > 0) {
                    mapEnd = this.layerStops[0];
                } else {

                    mapEnd = this.map.spriteCount - 1;
                }

                GameMenus.drawLoading(77);

                if (this.map.sprites != null) {
                    boolean simpleLayer = true;

                    for (int i = 0; i <= mapEnd; i++) {
                        if (this.map.sprites[i] != null) {

                            // One pass is possible only when those parts are tile or flag layers;
                            // any other type forces `drawScene` to interleave map parts and
                            // actors.
                            if ((this.map.sprites[i].type != MapLayer.LAYER_TILES && this.map.sprites[i].type != MapLayer.LAYER_FLAGS)) {
                                simpleLayer = false;
                                break;
                            }
                        }
                    }

                    GameMenus.drawLoading(78);

                    this.map.loaded = simpleLayer;
                }

            }

            GameMenus.drawLoading(82);

            this.images = Sprite.loadAll(this.animMasks);
            // Resets `Actor.switchCount` before actors initialise from their flags.
            Actor.switchCount = INDEX_NONE;

            GameMenus.drawLoading(85);

            for (int i = INDEX_ZERO; i < this.spriteCount; i++) {
                this.sprites[i].animSet = this.images[(this.sprites[i].kind)];
                this.sprites[i].initFromFlags();
                this.sprites[i].setAnimation(this.sprites[i].animation, true);
            }

            // Restores triggers written by a save, then clears the saved copies so they apply only
            // once.
            this.triggerIndex = Game.savedTriggerCount;

            if (Game.savedTriggerActive != null) {
                for (int i = INDEX_NONE; i < this.triggerIndex; i++) {
                    this.triggerSprites[i].active = Game.savedTriggerActive[i];

                    this.triggerSprites[i].posX = Game.savedTriggerData[i][0];

                    this.triggerSprites[i].posY = Game.savedTriggerData[i][1];

                    this.triggerSprites[i].data[0] = Game.savedTriggerData[i][2];

                    this.triggerSprites[i].data[1] = Game.savedTriggerData[i][3];

                    this.triggerSprites[i].setAnimation(Game.savedTriggerData[i][4], true);
                }
                Game.savedTriggerCount = INDEX_NONE;

                Game.savedTriggerActive = null;

                Game.savedTriggerData = null;
            }

            GameMenus.drawLoading(87);
            rebuildPartyFocus();

            GameMenus.drawLoading(90);

        } catch (Throwable e) {

            Game.logError("loadDepend ", e);

            e.printStackTrace();
        }
    }

    /**
     * Recreates the particle arrays if they have been cleared.
     */
    private static void ensureParticles() {
        if (snowX == null) {
            snowX = new int[PARTICLE_COUNT];
            snowY = new int[PARTICLE_COUNT];
            snowS = new int[PARTICLE_COUNT];
            snowY1 = new int[PARTICLE_COUNT];
            snowT = new byte[PARTICLE_COUNT];
        }
    }

    /**
     * Recomputes the target from `focus`, eases the camera toward it by `cameraSpeed` per call (x
     * 100 toward 117 at speed 8 gives 108), clamps the result and scrolls the map.
     */
    private void updateCamera() {
        if (this.focus != null) {
            this.targetX = (this.focus.posX - (this.screenWidth >> 1));
            this.targetY = (this.focus.posY - (this.screenHeight >> 1));
        }

        if (cameraX < this.targetX) {
            cameraX += cameraSpeed;
            if (cameraX > this.targetX) {
                cameraX = this.targetX;
            }
        }
        if (cameraX > this.targetX) {
            cameraX -= cameraSpeed;
            if (cameraX < this.targetX) {

                cameraX = this.targetX;
            }
        }
        if (cameraY < this.targetY) {
            cameraY += cameraSpeed;
            if (cameraY > this.targetY) {
                cameraY = this.targetY;
            }
        }
        if (cameraY > this.targetY) {
            cameraY -= cameraSpeed;
            if (cameraY < this.targetY) {
                cameraY = this.targetY;
            }
        }

        // `autoCenter` starts false, so unless it is turned on every call jumps straight to the
        // target.
        if (this.snapCamera || !this.autoCenter) {
            cameraX = this.targetX;
            cameraY = this.targetY;
            this.snapCamera = false;
        }

        int clampedX = cameraX;
        int clampedY = cameraY;
        // Clamping happens after easing, so the camera stops at the map edges even when the focus
        // is near them.
        cameraX = GameUtil.clamp(clampedX, this.cameraMinX, this.cameraMaxX);
        cameraY = GameUtil.clamp(clampedY, this.cameraMinY, this.cameraMaxY);

        if (this.map != null) {
            this.map.scrollTo(cameraX, cameraY);
        }
    }

    /**
     * One frame of play: map animation, shop or main menu keys, event types 8 (any key) and 3
     * (every frame), then state, behaviour and animation for each active actor, last to first.
     */
    private void updateFrame() {
        if (this.map != null) {
            this.map.updateSprites();
        }
        // Key bit 12 opens the shop and bit 13 the main menu; both save the layout and reset key
        // state afterwards.
        if (GameScreenCanvas.isKeyJustPressed(1 << 12)) {
            GameMenus.runShopMenu();
            Game.canvas.saveLayout();
            GameScreenCanvas.resetKeyState();
        } else if (GameScreenCanvas.isKeyJustPressed(1 << 13)) {
            GameMenus.runMainMenu();
            Game.canvas.saveLayout();
            GameScreenCanvas.resetKeyState();
        }

        if (GameScreenCanvas.wasAnyKeyPressed()) {
            runEvents(8);
        }

        runEvents(3);

        int index = this.spriteCount - 1;

        while (index >= 0) {
            Actor sprite = this.sprites[index];
            if (sprite.active) {
                sprite.updateState();
                sprite.updateBehavior();
                sprite.updateAnimation();
            }
            index--;
        }
    }

    /**
     * Saves the current code and cursor at depth `posPt`; each call must be matched by one
     * `popCode`.
     */
    private void pushCode() {
        this.stack[(this.posPt)] = this.code;
        this.pos[(this.posPt)] = this.codePos;

        this.posPt += 1;
    }

    private void popCode() {
        this.posPt -= 1;
        this.code = this.stack[(this.posPt)];
        this.codePos = this.pos[(this.posPt)];
    }

    /**
     * Reads one condition tree. Type 0 compares two operands with operator 0 ==, 1 !=, 2 <, 3 >, 4
     * <= or 5 >=, and unknown operators give false. Type 1 is AND and any other type is OR over a
     * counted list of subconditions.
     */
    private boolean evalCondition() {
        boolean result = true;

        boolean result2 = false;

        int conditionType = nextWord();
        int op;

        if (conditionType == 0) {
            int first = readValue();
            op = nextWord();
            int second = readValue();

            switch (op) {
                case 0:

                    if (first != second) {
                        result = false;
                    }

                    break;

                case 1:

                    if (first == second) {
                        result = false;
                    }

                    break;

                case 0x2:
                    if (first >= second) {
                        result = false;
                    }

                    break;

                case 0x3:
                    if (first <= second) {
                        result = false;
                    }

                    break;

                case 0x4:
                    if (first > second) {
                        result = false;
                    }

                    break;

                case 0x5:
                    if (first < second) {
                        result = false;
                    }

                    break;

                default:
                    result = false;
                    break;
            }
        } else if (conditionType == 1) {

            op = nextWord();

            // Every subcondition is evaluated even after the result is known, because each one
            // must consume its words.
            for (int i = (INDEX_NONE); i < op; i++) {
                if (evalCondition() == false) {

                    result = false;
                }
            }
        } else {
            op = nextWord();
            for (int i = (INDEX_NONE); i < op; i++) {
                if (evalCondition() != false) {

                    result2 = true;
                }
            }

            // OR is true when at least one subcondition is true; with a count of 0 it is false,
            // while an AND of 0 conditions is true.
            result = result2;
        }

        return result;
    }

    private int nextWord() {

        int src = this.code[(this.codePos++)];

        return src;
    }

    /**
     * Only the value 1 is true; 2 or -1 give false.
     */
    private boolean readBool() {
        return (readValue() == 1);
    }

    // operand kinds: 0 literal, 1 built-in value, 2 script variable
    private int readValue() {
        // Starts at 0, the value returned for built-in codes 26 to 28 and for key checks that
        // fail.
        int result = INDEX_NONE;
        int kind = nextWord();
        int value = nextWord();

        switch (kind) {
            case 0:
            default:
                result = value;
                break;

            case 0x1:
                // Built-in codes: 0 is the tick count, 1 to 9 are `int1` to `int9`, 10 to 23 test
                // key bit `code - 10` (15 tests bit 5), 24 and 25 give 360, 29 gives 14, 30 gives
                // step pack ownership, 31 checks the party for one named member, and 32 checks
                // purchase bit 0. Unknown codes return the code itself.
                switch (value) {
                    case 0:
                        result = this.tickCount;
                        break;

                    case 1:
                        result = this.int1;
                        break;

                    case 2:
                        result = this.int2;
                        break;

                    case 3:
                        result = this.int3;
                        break;

                    case 0x4:
                        result = this.int4;
                        break;

                    case 0x5:
                        result = this.int5;
                        break;

                    case 0x6:
                        result = this.int6;
                        break;

                    case 0x7:
                        result = this.int7;
                        break;

                    case 0x8:
                        result = this.int8;
                        break;

                    case 0x9:
                        result = this.int9;
                        break;

                    case 10:

                    case 11:

                    case 12:

                    case 13:

                    case 14:
                    case 0xf:

                    case 16:

                    case 17:

                    case 18:

                    case 19:

                    case 20:

                    case 21:

                    case 22:

                    case 23:
                        value -= 10;

                        if (GameScreenCanvas.isKeyJustPressed(1 << value)) {
                            result = 1;
                        }

                        break;

                    case 24:
                        result = 360;
                        break;

                    case 25:
                        result = 360;
                        break;

                    case 26:

                    case 27:

                    case 28:
                        break;

                    case 29:
                        result = 14;
                        break;

                    case 30:
                        if (Game.stepPackOwned) {
                            result = 1;
                        }

                        break;

                    case 31:

                        Hero[] hero = new Hero[Game.party.memberCount];
                        for (int i = 0; i < hero.length; i++) {
                            hero[i] = Game.party.members[i];
                        }
                        for (int i = 0; i < hero.length; i++) {
                            if (hero[i].name.equals("墨离")) {
                                return 1;
                            }
                        }
                        break;

                    case 32:

                        if ((Game.purchasedBits & (0x1 << 0)) != 0) {
                            return 1;
                        }

                        break;

                    default:
                        return value;
                }

                break;

            case 0x2:

                // Kind 2 reads `Game.vars` directly, so the value must be a valid variable index.
                return Game.vars[(value)];
        }

        return result;
    }

    /**
     * Skips the slot's kind word and returns the variable index; the kind is not checked.
     */
    private int readTargetSlot() {
        nextWord();

        int resultSlot = nextWord();

        return resultSlot;
    }

    /**
     * Skips a statement block: one leading word, a statement count, then for each statement its
     * length word halved as the number of words to jump.
     */
    private void skipArgs() {
        nextWord();

        int argCount = nextWord();

        for (int i = (INDEX_NONE); i < argCount; i++) {
            advanceCode((nextWord()) >> 1);
        }
    }

    /**
     * Returns true when the key is owned; otherwise it tries purchase 12, and on failure shows a
     * message and returns false.
     */
    public static boolean checkItemPrerequisite() {
        boolean ready = true;

        if ((Game.hasKey == false) && (Game.purchase(12) == false)) {

            String msg = "有些东西错过就不再";
            GameMenus.showMessage(Game.graphics, msg, 20);

            ready = false;
        }
        return ready;
    }

    /**
     * Same pattern for the step pack with purchase 3; the purchase is attempted only when the pack
     * is not owned.
     */
    public static boolean checkStepPrerequisite() {
        boolean ready = true;

        if ((Game.stepPackOwned == false) && (Game.purchase(3) == false)) {

            int no = 20;

            String msg = "脚踏实地也很好";
            GameMenus.showMessage(Game.graphics, msg, no);

            ready = false;
        }
        return ready;
    }

    /**
     * Counts down only while the canvas is not paused and the timer is on; the floor of -2 keeps
     * `run`'s exact check on -2 reachable.
     */
    public static void tickTimer() {
        if ((GameScreenCanvas.paused == false) && (InTime != false)) {

            mainTimer -= 1;
            mainTimer = Math.max(-2, mainTimer);
        }
    }

    /**
     * Draws the two cutscene bars over the top and bottom edges; nothing is drawn when `offset` is
     * 0.
     */
    private void drawShutter(com.a.a.ui.Graphics g) {
        if (this.offset > 0) {
            g.setColor(0);

            int boxHeight = this.offset;
            g.fillRect(0, 0, this.screenWidth, boxHeight);

            int boxY = this.screenHeight - boxHeight;
            g.fillRect(0, boxY, this.screenWidth, boxHeight);
        }
    }

    /**
     * Snow overlay: the first call seeds the particles around the camera without drawing; later
     * calls drift each one down by 1 px and sideways by its drift, wrap it inside the screen
     * rectangle and draw it.
     */
    private void drawSnow(com.a.a.ui.Graphics g) {
        int i = 0;
        Random r = new Random();

        if (!snowF) {
            ensureParticles();

            for (i = 0; i < PARTICLE_COUNT; i++) {
                // `Random.nextInt() % 100` lies between -99 and 99, so particles may start above
                // or left of the view; the wrap below moves them into range.
                snowX[i] = (r.nextInt() % 100 * this.screenWidth / 100 + cameraX);
                snowY[i] = (r.nextInt() % 100 * this.screenHeight / 100 + cameraY);
                snowY1[i] = (r.nextInt() % 2);
                // A non-zero type draws a single point; type 0 draws a 2 px square, because
                // `drawRect` with size 1 covers two pixels on each side.
                snowT[i] = (byte) (r.nextInt() % 2);
            }

            snowF = true;
        } else {

            g.setColor(0xffffff);

            if (isWind == true) {
                if (WaveT > KIND_ONE) {
                    WaveT -= (KIND_ONE);
                } else {

                    WaveT = (r.nextInt() % 8 + 20);

                    WaveD = (r.nextInt() % KIND_TWO);
                    // Draws again until the wave direction is -1 or 1.
                    while (WaveD == INDEX_NONE) {
                        WaveD = (r.nextInt() % KIND_TWO);

                    }
                }
            }

            for (i = INDEX_NONE; i < PARTICLE_COUNT; i++) {
                if (isWind == true) {
                    snowX[i] += snowY1[i];
                    snowY[i] += KIND_ONE;

                    // Adding the screen size before the modulo keeps the result non-negative for
                    // particles that went up to one screen past the left or top edge.
                    snowX[i] = ((snowX[i] - cameraX + this.screenWidth) % this.screenWidth + cameraX);

                    snowY[i] = ((snowY[i] - cameraY + this.screenHeight) % this.screenHeight + cameraY);
                }

                if (snowT[i] != 0) {

                    g.drawLine(snowX[i] - cameraX, snowY[i] - cameraY, snowX[i] - cameraX, snowY[i] - cameraY);
                } else {
                    g.drawRect(snowX[i] - cameraX, snowY[i] - cameraY, KIND_ONE, KIND_ONE);
                }
            }

        }

    }

    /**
     * Opens resource "/s" plus `levelId / 10`, skips to scene `levelId % 10` and reads it. For
     * example, level 23 reads file "/s2" and scene 3. The screen is fixed at 360 by 360;
     * exceptions are swallowed and a partly filled scene is still returned.
     */
    public static MapScene loadLevel(int levelId, int flags, int musicId) {
        GameMenus.drawLoading(10);

        GameMenus.releasePartyPanels();

        Game.setGameState(1);

        GameUtil.sleepAfterGc(100);

        Game.tipIndex = (GameUtil.randomBetween(INDEX_NONE, Game.loadingTips.length - 1));

        GameMenus.drawLoading(15);

        MapScene item = new MapScene();

        try {
            int levelGroup = levelId / 10;

            String levelFile = new StringBuffer().append("/s").append(levelGroup).toString();
            InputStream inputStream = MIDPHelper.openResource(levelFile);

            DataInputStream input = new DataInputStream(inputStream);

            int sceneCount = input.readUnsignedShort();
            int packOffset = INDEX_NONE;
            int sceneIndex = (levelId % 10);

            // The value at entry `sceneIndex - 1` is used as the number of bytes to skip after the
            // header, so the table must hold each scene's end offset; scene 0 skips nothing.
            for (int i = 0; i < sceneCount; i++) {
                int sceneSize = input.readInt();
                if (i == sceneIndex - 1) {
                    packOffset = sceneSize;
                }
            }

            input.skipBytes(packOffset);

            GameMenus.drawLoading(20);

            item.readMap(input);
            item.screenWidth = 360;
            item.screenHeight = 360;

            input.close();
            item.loadMapData();

            // The last layer stop is forced to the final map part, so the top actor layer is drawn
            // after the whole map.
            item.layerStops[(item.layerStops.length - 1)] = (byte) (item.map.spriteCount - 1);

            GameMenus.drawLoading(99);

        } catch (Exception e) {
        }

        return item;
    }

    /**
     * 45-frame wipe over a grid of 23 by 23 cells of 16 px (368 px, covering 360). Cells on the
     * same diagonal share a size, so the wipe sweeps across the screen. Outward frames redraw the
     * scene and shrink the black cells; inward frames grow them over the last image.
     */
    private void playTransition(boolean isOutward) {
        int i, j, k, x, y;
        int diagonal, rowShift;
        com.a.a.ui.Graphics g = Game.graphics;
        if (isOutward) {

            // Going outward clears the black screen bit, so the revealed scene is not covered
            // again.
            this.topBarC &= ~(0x1);
        }

        int mode = 5;

        if (!isOutward) {
            mode = 6;
        }

        for (i = 0; i < 45; i++) {

            if (isOutward) {

                drawScene(g);
            }

            g.setColor(0);

            for (y = INDEX_NONE; y < 23; y++) {

                rowShift = 0;

                if (mode == 1 || mode == 5 || mode == 6) {

                    rowShift = -y;

                } else if (mode == 2 || mode == 7 || mode == 8) {

                    rowShift = y;

                }

                for (x = INDEX_NONE; x < 23; x++) {

                    diagonal = 0;

                    if (mode == 3 || mode == 5 || mode == 7) {

                        diagonal = -x;
                    } else if (mode == 4 || mode == 6 || mode == 8) {

                        diagonal = x;
                    }

                    diagonal += rowShift;

                    // For example, an outward frame with i 3 gives j 4; cell (1, 2) in mode 5 has
                    // a diagonal of -3, so it is drawn at (13, 29) with size 16 - 2 = 14. Sizes of
                    // 0 or less draw nothing.
                    j = (isOutward) ? (i + 1) : (0x16 - (i + 1));

                    k = 16 * x - 4 + j + diagonal;

                    int l = 16 * y - 4 + j + diagonal;

                    int cellSize = 16 - ((j + diagonal) << 1);
                    g.fillRect(k, l, cellSize, cellSize);
                }

            }

            drawShutter(g);
            Game.canvas.flush();
            Game.sleep(60L);
        }

        // After an inward wipe, the black screen overlay is switched on so the screen stays dark,
        // and the bars are removed.
        if (!isOutward) {

            this.topBarS = true;
            this.topBarC |= (0x1);
            this.offset = 0;
        }
    }

    /**
     * Draws the portrait frame `kind` of actor `type` at (328, 281) when that actor has a sprite
     * set, then shows the dialogue box; a negative `type` shows no portrait.
     */
    public final void showDialog(int type, int kind, String text, String title) {

        if ((type >= 0) && (this.sprites[(type)] != null) && (this.sprites[(type)].animSet != null)) {

            this.sprites[(type)].animSet.drawFrame(Game.graphics, 328, 281, false, false, kind);
        }

        GameMenus.showDialogue(Game.graphics, text, type, kind, title, this.sprites, -1);
    }

    /**
     * Runs every event that lists `eventType` among its triggers, once per matching entry, so a
     * type listed twice runs the event twice. Each run saves the caller's code, evaluates the
     * event's condition from word 0 and, if it holds, runs the counted statements until `endEvent`
     * is set.
     */
    public final void runEvents(int eventType) {
        if (this.eventTriggers == null) {
            return;
        }

        int i = INDEX_NONE;

        while (i < this.eventTriggers.length) {
            int j = 0;
            while (j < this.eventTriggers[i].length) {

                if (eventType == this.eventTriggers[i][j]) {

                    // Saving the caller's code lets events start from inside opcodes, such as
                    // event 12 after a battle, and resume the outer script afterwards.
                    pushCode();
                    this.code = this.eventCodes[i];
                    this.codePos = INDEX_NONE;
                    this.endEvent = false;

                    boolean passed = evalCondition();
                    if (passed) {
                        int total = nextWord();
                        int k = INDEX_NONE;
                        while (k < total && this.endEvent == false) {
                            // Skips the statement's length word before reading its opcode.
                            this.codePos += 1;
                            dispatch(this.code[this.codePos++]);
                            k++;
                        }

                    }

                    popCode();
                }

                j++;
            }

            i++;
        }

    }

    /**
     * Fills the screen once per round: odd rounds use white (mode 0), red (mode 1) or black, and
     * even rounds black, so 7 rounds show 3 coloured flashes. Each round lasts 60 ms and keeps the
     * shutter bars.
     */
    public final void drawFlash(com.a.a.ui.Graphics g, int rounds, int colorMode) {
        for (int i = 0; i < rounds; i++) {

            int color;
            if ((i & 1) != 0) {
                if (colorMode == 0) {
                    color = 0xffffff;
                } else if (colorMode == 1) {
                    color = 0xff0000;
                } else {
                    color = 0;
                }
            } else {
                color = 0;
            }

            g.setColor(color);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);

            drawShutter(g);
            Game.canvas.flush();
            Game.sleep(60L);
        }
    }

    /**
     * For actors flagged 0x40000, `data[0]` is a variable index and `data[1]` to `data[5]` are
     * accepted values; the actor is visible if the variable equals any of them. For example, with
     * data {7, 1, 3, ...} and variable 7 equal to 3, the actor is shown. Such actors need at least
     * six data words.
     */
    public final void refreshLayerFlags() {
        int i = 0;
        while (i < this.spriteCount) {

            if ((this.sprites[i].flags & 0x40000) != 0) {
                Actor s = this.sprites[i];

                boolean visible = false;

                for (int j = 0; j < 5; j++) {
                    if (Game.vars[(s.data[0])] == s.data[1 + j]) {

                        visible = true;

                    }

                }

                s.visible = visible;
            }

            i++;
        }

    }

    /**
     * Draws only when scene drawing is enabled and both the map and the images are loaded.
     */
    public final void drawIfReady() {
        if ((GameMenus.sceneDrawEnabled) && (this.map != null) && (this.images != null)) {
            drawScene(Game.graphics);
        }
    }

    /**
     * Advances map animation and the animation of active actors only, without state or behaviour;
     * blocking opcodes use it while they wait.
     */
    public final void updateSprites() {
        if (this.map != null) {
            this.map.updateSprites();
        }
        int i = this.spriteCount - 1;

        while (i >= 0) {
            Actor sprite = this.sprites[i];

            if (sprite.active) {
                sprite.updateAnimation();
            }

            i--;
        }

    }

    /**
     * Chains party actors in party order: the first member's actor becomes the hero and the camera
     * focus, and each later member attaches to the previous present one. Only party index 0 can
     * become the hero, so if its actor is missing, the next one is attached to no actor.
     */
    public final void rebuildPartyFocus() {
        short[] members;
        Actor parent;
        int i;

        members = new short[Game.party.memberCount];

        for (i = 0; i < members.length; i++) {
            members[i] = Game.party.members[i].job;
        }

        parent = null;

        for (i = 0; i < members.length; i++) {
            if (this.members[(members[i])] != null) {
                if (i == 0) {
                    this.hero = this.members[(members[i])];

                    this.hero.owner = null;

                    this.focus = this.hero;

                    parent = this.hero;

                } else {
                    this.members[(members[i])].attachTo(parent);

                    parent = this.members[(members[i])];

                }

                parent.active = true;
            }
        }
    }

    /**
     * Updates the camera, collects actors that are active and in bounds, sorts the visible ones by
     * `posY`, paints the map interleaved with actor layers, then draws overlays, the UI strip, the
     * label and the shutter bars last.
     */
    public final void drawScene(com.a.a.ui.Graphics g) {
        int i;

        updateCamera();

        this.visibleCount = INDEX_NONE;

        for (i = INDEX_NONE; i < this.spriteCount; i++) {
            Actor sprite = this.sprites[i];

            if (sprite != null && sprite.inBounds && sprite.active) {

                this.visibleSprites[(this.visibleCount++)] = sprite;

            }
        }

        this.sortedCount = INDEX_NONE;

        for (i = INDEX_NONE; i < this.visibleCount; i++) {
            Actor sprite = this.visibleSprites[i];

            if (sprite.inBounds && sprite.visible) {

                int insertAt;

                // Insertion sort: a new actor goes before the first one with an equal or larger
                // `posY`, so among equal values, later actors in `sprites` are painted first.
                for (insertAt = 0; insertAt < this.sortedCount && this.sortedSprites[insertAt].posY < sprite.posY; insertAt++) {
                }

                for (int shift = this.sortedCount; shift > insertAt; shift--) {

                    this.sortedSprites[shift] = this.sortedSprites[shift - 1];
                }

                this.sortedSprites[insertAt] = sprite;

                this.sortedCount += 1;
            }
        }

        // In single-pass mode, the whole map is painted first and `drawLayer` redraws later map
        // parts over each actor; with no layer stops, only layer 0 is drawn.
        if (this.map.loaded) {

            this.map.paint(g, 0, this.map.spriteCount - 1);

            if ((this.layerStops.length) == 0) {
                drawLayer(g, 0);

            }

            for (i = INDEX_NONE; i < this.layerStops.length; i++) {
                drawLayer(g, i);

            }
        } else {

            // In interleaved mode, actor layer j is drawn right after map part `layerStops[j]`, so
            // parts painted later cover it.
            for (i = 0; i < this.map.spriteCount; i++) {
                this.map.paintSprite(g, i);

                for (int j = INDEX_NONE; j < this.layerStops.length; j++) {
                    if (this.layerStops[(j)] == i) {

                        drawLayer(g, j);

                    }
                }
            }

            if ((this.layerStops.length) == 0) {
                drawLayer(g, (INDEX_NONE));

            }
        }

        // Clips to the fixed 360 by 360 screen before drawing overlays.
        GameScreenCanvas.saveAndClipRect(g, 0, 0, 360, 360);
        if (this.topBarS) {

            if ((this.topBarC & 0x1) != 0) {

                g.setColor(0);
                g.fillRect(INDEX_NONE, INDEX_NONE, this.screenWidth, this.screenHeight);
            }

            // Leaf overlay: the first frame only seeds `Leaf` particles 8 px apart in x; later
            // frames move each one diagonally and draw it as a short or long stroke.
            if ((this.topBarC & 0x2) != 0) {

                Random nn = new Random();
                int ry = 0;

                if (!leafF) {

                    ensureParticles();

                    i = 0;
                    while (i < Leaf) {
                        snowX[i] = (i * 8);
                        snowY[i] = (nn.nextInt() % 100 * this.screenHeight / 100 + cameraY);

                        snowS[i] = (nn.nextInt() % 6 + 10);

                        snowY1[i] = (Math.abs(nn.nextInt() % 5 + 3));

                        snowT[i] = (byte) (nn.nextInt() % 6);

                        i++;
                    }
                    leafF = true;
                } else {

                    g.setColor(15132390);

                    if (isWind == true) {
                        if (WaveT <= KIND_ONE) {

                            // Renewed only when the countdown is at 1 or less; this overlay never
                            // lowers `WaveT` itself.
                            WaveT = (nn.nextInt() % 80 + 20);
                            WaveD = (Math.abs(nn.nextInt() % 5));

                        }
                    }
                    i = INDEX_NONE;
                    while (i < Leaf) {
                        if (isWind == true) {
                            // Type 0 leaves fall slowly and draw as a single-pixel step; any other
                            // type, from -5 to 5, falls faster and draws a longer stroke.
                            if (snowT[i] == INDEX_NONE) {
                                snowY[i] = (snowY[i] + 5);
                                snowX[i] = (snowX[i] - 3);
                            } else {
                                snowY[i] = (snowY[i] + 7);
                                snowX[i] = (snowX[i] - 5);
                            }

                            snowY[i] = ((snowY[i] - cameraY + this.screenHeight) % this.screenHeight + cameraY);

                            snowX[i] = ((snowX[i] - cameraX + this.screenWidth) % this.screenWidth + cameraX);

                            // Random walk of the drift value, held between 0 and 5.
                            ry = nn.nextInt() % 10;
                            if (ry > 8) {
                                snowY1[i] = (snowY1[i] + KIND_ONE);
                            }
                            if (ry < KIND_TWO) {
                                snowY1[i] = (snowY1[i] - KIND_ONE);
                            }
                            if (snowY1[i] < 0) {
                                snowY1[i] = 0;
                            }

                            if (snowY1[i] > 5) {
                                snowY1[i] = 4;
                            }

                        }

                        if (snowT[i] == INDEX_NONE) {
                            g.drawLine(snowX[i] - cameraX, snowY[i] - cameraY, snowX[i] - cameraX - 1, snowY[i] - cameraY + 1);
                        } else {

                            g.drawLine(snowX[i] - cameraX, snowY[i] - cameraY, snowX[i] - cameraX - 7, snowY[i] - cameraY + 13);
                        }

                        i++;
                    }
                }
            }

            if ((this.topBarC & 0x4) != 0) {

                drawSnow(g);

            }

            if ((this.topBarC & 0x10) != 0) {

                GameMenus.updateParticles();
            }

            // Blacks out the background and redraws only actors, layer by layer, over it.
            if ((this.topBarC & 0x8) != 0) {

                g.setColor(0);
                g.fillRect(INDEX_NONE, INDEX_NONE, 360, 360);

                for (i = 0; i < this.layerStops.length; i++) {
                    for (int x = INDEX_NONE; x < this.sortedCount; x++) {
                        Actor sprite = this.sortedSprites[(x)];

                        if (sprite != null && sprite.layer == i) {

                            sprite.renderAt(g, cameraX, cameraY);

                        }
                    }
                }
            }

        }

        // The UI strip is hidden only while a cutscene runs under the black screen overlay.
        if ((this.aniEnd == true) || (this.topBarS == false) || ((this.topBarC & 0x1) == 0)) {

            Game.canvas.drawImageRegion(gameUI, 0, 0, UI_LEFT_WIDTH, uiHeight, GameScreenCanvas.combineFlags(false, false), 0, 0, GameScreenCanvas.ANCHOR_LEFT_TOP);

            // The right part is drawn at (2, `ICON_Y`) from the top or bottom half of the image,
            // chosen by `InItemBuy`.
            int y = InItemBuy ? 0 : uiHeight / 2;

            Game.canvas.drawImageRegion(gameUI, UI_LEFT_WIDTH, y, uiRightWidth, this.uiHeight >> 1, GameScreenCanvas.combineFlags(false, false), 2, ICON_Y, GameScreenCanvas.ANCHOR_LEFT_TOP);
        }

        boolean transitionOpen = this.topBarS && ((this.topBarC & 0x1) != 0);

        // The bottom-left label appears only outside cutscenes and when the black screen is off.
        if ((this.aniEnd == true) && (transitionOpen == false)) {

            Game.canvas.drawStyledString(g, "商城", 5, 360 - 5, GameScreenCanvas.ANCHOR_BOTTOM_LEFT, MenuPainter.LABEL_COLORS, true);

        }

        // The bars are drawn last so they cover the map, overlays and UI.
        drawShutter(g);
    }

    /**
     * Scene entry point, called after `loadLevel`. It binds images, runs event 0, draws, starts
     * music 0 on loop, runs event 1, hands out pending gifts and plays the frame loop until
     * `running` is false, then runs event 2 and frees the scene.
     */
    public final void run() {
        prepareImages();
        runEvents(0);

        GameScreenCanvas screen = Game.canvas;
        com.a.a.ui.Graphics g = screen.getGraphics();
        drawScene(g);
        screen.flush();

        GameUtil.playMusicWithVolume(0, true);

        runEvents(1);

        // Each gift in state 1 is given, announced, marked as state 2 and saved right away, so it
        // is not given again.
        for (int i = 0; i < Game.giftStates.length; i++) {
            if (Game.giftStates[(i)] == 1) {
                Game.party.addEquip(Game.giftItems[(i)], 1);

                String msg = new StringBuffer().append("恭喜您获得").append(ItemTable.buildItem(0, Game.giftItems[(i)]).name).toString();

                GameMenus.showMessage(g, msg, -1);

                Game.giftStates[(i)] = 2;

                Game.save();
            }
        }

        this.count = INDEX_NONE;
        this.visible = true;

        screen = Game.canvas;
        com.a.a.ui.Graphics g2 = screen.getGraphics();

        // Opcode 0x47 restarts the map-name caption for the first frames.
        dispatch(71);

        while (this.running) {

            // Each frame is paced to at least 80 ms by the `yield` loop below.
            long starttime = System.currentTimeMillis() + 80L;

            GameScreenCanvas.updateKeyEdges();

            updateFrame();

            drawScene(g2);

            // Captions appear only when the black screen is off and the shutter bars are fully
            // retracted.
            if (((this.topBarC & 0x1) == 0) && (this.offset <= 0)) {
                if (dialogID >= 0) {
                    GameMenus.drawCaption(g2, this.strings[(dialogID)], 32);

                    dialogID = -1;

                    this.visible = false;
                }

                if (this.visible) {
                    String title = this.name;

                    // Caption strength ramps from 0 to 32 over frames 0 to 16, holds at 32, then
                    // falls back as `(50 - count) * 2` after frame 33. For example, frame 40 gives
                    // 20.
                    if (this.count < 17) {

                        GameMenus.drawCaption(g2, title, this.count * 2);

                    } else if (this.count > 33) {

                        GameMenus.drawCaption(g2, title, (50 - this.count) * 2);

                    } else {

                        GameMenus.drawCaption(g2, title, 32);

                    }

                    this.count += 1;

                    // After frame 50 the caption stops and the counter resets to 0.
                    if (this.count > 50) {
                        this.visible = false;
                        this.count = INDEX_NONE;
                    }
                }
            }

            GameScreenCanvas.clearReleasedKeys();

            screen.flush();
            while (starttime > System.currentTimeMillis()) {

                Thread.yield();
            }

            this.tickCount += 1;

            tickTimer();
            // When the timed countdown reaches its floor, a red message is flashed and the party
            // goes to map 0.
            if ((InTime == true) && (mainTimer == -2)) {
                GameMenus.flashText(Game.graphics, "问策划，填什么？？？", 0xff0000, true, false);

                Game.changeMap(0, -1, -1, -1);
            }
        }

        // Exit event type 2 runs before `release` clears the scene data that events need.
        runEvents(2);
        release();
    }
}
