/*
 * Static helpers for the game, grouped around music, images, and small math and text utilities.
 * Music requests go through playMusicTrack. It reads one MIDI track from the packed /s.bin
 * resource into the single shared currentPlayer and records the id, loop mode and volume, so
 * playCurrentSound can repeat the request and stopSound can release it. Image helpers either add a
 * value to every pixel of an RGB copy that isn't 0, or recolor a paletted PNG by rewriting its
 * palette bytes and that chunk's CRC before decoding. The rest covers clamping, wrapping,
 * table-based sine, random ranges, array search and sort, cached gradients, line splitting for the
 * game font, fixed text lookup and an SMS purchase flow. Static fields such as currentPlayer,
 * textBuffer and gradientCache are shared by every caller, so calls that use the same one must not
 * overlap.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import com.a.a.ui.Display;
import com.a.a.ui.Font;
import com.a.a.ui.Graphics;
import com.a.a.ui.Image;
import javax.microedition.enhance.MIDPHelper;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Every member is static and the class is final, so the mutable fields below act as global state
 * for anyone who reads or writes them.
 */
public final class GameUtil {
    /**
     * Compile-time flags; because they are static final booleans, any code guarded by a false flag
     * is dropped by the Java compiler.
     */
    public static final boolean DEBUG = false;
    public static final int DEFAULT_SPEED = 7;
    public static final int MIN_SPEED = 1;
    public static final boolean SHOW_FPS = false;
    public static final boolean SHOW_MEMORY = false;
    public static final int DIR_LEFT = 2;
    public static final int DIR_RIGHT = 3;
    public static final int DIR_UP = 4;
    public static final int DIR_NONE = 0;
    public static final String LOG_SEPARATOR = "~~~~~~~~~~~~~~~~~~~~~~~~ ";
    public static final String LOG_PREFIX = ">>>>>>>>>>>>> ";
    public static final int STATE_INIT = 0;
    public static final int STATE_LOGO = 2;
    public static final int STATE_MENU = 3;
    public static final int STATE_LOADING = 4;
    public static final int STATE_PLAYING = 5;
    public static final int STATE_PAUSED = 6;
    public static final int STATE_GAME_OVER = 8;
    public static final int STATE_EXIT = 9;
    public static final int MENU_NEW_GAME = 0;
    public static final int MENU_CONTINUE = 1;
    public static final int MENU_OPTIONS = 2;
    public static final int MENU_HELP = 3;
    public static final int MENU_ABOUT = 4;
    public static final int MENU_MORE_GAMES = 5;
    public static final int MENU_EXIT = 7;
    public static final int MENU_SOUND = 11;
    public static final int MENU_VIBRATION = 12;
    public static final int MENU_SHOP = 13;
    public static final int MENU_BACK = 14;
    public static final boolean CHEAT_MODE = false;
    public static final boolean SOUND_BUILD = true;
    public static final boolean TOUCH_BUILD = false;
    public static final boolean LARGE_SCREEN = false;
    public static final boolean SMALL_SCREEN = false;
    public static final boolean SKIP_LOGO = false;
    public static final boolean FREE_BUILD = false;
    // Palette filter modes used by loadFilteredImage
    public static final int FILTER_TINT = 0;
    public static final int FILTER_BLEND = 1;
    public static final int FILTER_CONTRAST = 2;
    public static final int FILTER_INVERT = 3;
    public static final int FILTER_GRAY = 4;
    public static final int FILTER_THRESHOLD = 5;
    public static final int FILTER_GRAY_BRIGHT = 6;
    public static final int FILTER_ADD = 7;
    public static final int FILTER_REPLACE_OTHERS = 8;
    public static final int FILTER_GRAY_OTHERS = 9;
    public static final int FILTER_POSTERIZE = 10;
    public static final int FILTER_SUBTRACT = 11;
    public static final int FILTER_SEPIA = 12;
    public static final int FILTER_SQUARE = 13;
    public static final int FILTER_BLUE_TONE = 14;
    /**
     * Equals FILTER_BLUE_TONE; the two channel filters numbered 15 and 16 are declared further
     * down as FILTER_CHANNEL_MULTIPLY and FILTER_CHANNEL_DIFFERENCE.
     */
    public static final int FILTER_LAST_BASIC = 14;
    public static final boolean TRACE_ENABLED = false;
    public static final int SIDE_PLAYER = 0;
    public static final int SIDE_ENEMY = 1;
    public static final byte EVENT_9 = 9;
    public static final byte EVENT_10 = 10;
    public static final byte EVENT_11 = 11;
    public static final byte EVENT_12 = 12;
    public static final byte EVENT_13 = 13;
    public static final byte EVENT_14 = 14;
    public static final byte EVENT_15 = 15;
    private static final String APP_ID = "YOUR_APP_ID";
    public static final byte TEXT_HELP = 0;
    public static final byte TEXT_ABOUT = 1;
    public static final byte TEXT_SMS_NOTICE = 2;
    public static final int FILTER_CHANNEL_MULTIPLY = 15;
    public static final int FILTER_CHANNEL_DIFFERENCE = 16;
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;
    /**
     * Layout of this resource as playMusicTrack reads it: an int count, then count int offsets,
     * then the track bytes back to back.
     */
    private static final String SOUND_FILE = "/s.bin";
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SPECIAL = 1;
    public static final int MILLIS_PER_SECOND = 1000;
    public static final byte EVENT_1 = 1;
    public static final byte EVENT_2 = 2;
    public static final byte EVENT_3 = 3;
    public static final byte EVENT_4 = 4;
    public static final byte EVENT_5 = 5;
    public static final byte EVENT_6 = 6;
    public static final byte EVENT_7 = 7;
    public static final byte EVENT_8 = 8;
    // Text ids for getText
    public static final byte TEXT_PLATFORM = 3;
    public static final byte TEXT_BRAND = 4;
    public static final byte TEXT_CHANNEL_ID = 5;
    public static final byte TEXT_STORY_NOTICE = 6;
    public static final byte TEXT_SILVER_COST = 7;
    public static final byte TEXT_VERSION = 10;
    public static final byte TEXT_GAME_CENTER_URL = 20;
    public static final byte TEXT_MORE_GAMES_URL = 21;
    public static final byte TEXT_PORTAL_URL = 22;
    public static final byte TEXT_RESERVED = 23;
    public static final byte TEXT_HIDDEN_1 = 100;
    public static final byte TEXT_HIDDEN_2 = 101;
    public static final byte TEXT_HIDDEN_3 = 102;
    public static final byte TEXT_HIDDEN_4 = 103;
    public static final int SILVER_COST = 8000;
    public static final int PANEL_WIDTH = 190;
    public static final int PANEL_HEIGHT = 130;
    public static final int PANEL_Y = 144;
    /**
     * The only player the sound methods use; null when nothing is loaded. playMusicTrack creates
     * it and stopSound closes and clears it.
     */
    public static Player currentPlayer;
    public static boolean loaded = false;
    /**
     * Byte length of the palette data found by the last loadFilteredImage call, overwritten on
     * each call; each palette entry takes three bytes, so a 16 color palette gives 48.
     */
    public static int dataLength = 0;
    // Sine of 0..90 degrees in 5 degree steps, scaled by 256
    public static final int[] SIN_TABLE = {0, 22, 44, 66, 87, 108, 127, 146, 164, 181, 196, 209, 221, 232, 240, 247,
            252, 255, 256};
    /**
     * Seeded once from the clock when the class loads; randomBetween and randomUpTo both draw from
     * it.
     */
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Scratch list reused by splitText and cleared at the start of each call, so two splitText
     * calls must not run at the same time.
     */
    public static Vector textBuffer = new Vector();
    /**
     * Maps a "from,to,length" style key to a built gradient array; entries are only ever added
     * here, and every caller with the same key gets the same array.
     */
    private static Hashtable gradientCache = new Hashtable();
    /**
     * Master switch tested first by playMusicTrack; while it is false, not even the track id or
     * loop mode is recorded.
     */
    public static boolean soundEnabled = false;
    /**
     * -1 means no track recorded; stopSound does nothing while it holds -1.
     */
    public static int currentSoundId = -1;
    /**
     * loopFlag and volume keep the last request so playCurrentSound can repeat it; setVolume also
     * overwrites volume.
     */
    public static boolean loopFlag = true;
    public static int volume = 50;
    /**
     * tableLevels, tableCounts and tableKinds each hold 14 entries.
     */
    public static final int[] tableLevels = {10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 25, 28, 29, 31};
    public static final int[] tableCounts = {13, 6, 2, 8, 11, 12, 17, 10, 10, 3, 9, 1, 1, 10};
    public static final int[] tableKinds = {1, 2, 0, 0, 3, 0, 0, 0, 0, 0, 0, 5, 0, 4};
    public static String messageText = "";
    public static String pendingText = null;
    public static String defaultCode = "888";
    public static String resultText = null;
    public static int screenOffset = 46;
    public static int stepSize = 10;
    public static int startId = 101;
    public static int counterA = 0;
    public static boolean activeFlag = false;
    private static final String[] smsCommands = {"X 835", "X 835"};
    private static final String[] smsNumbers = {"123450000", "123450000"};
    public static int counterB = 0;
    public static int counterC = 0;
    public static boolean ucChannel = true;
    public static boolean regionFlag = true;

    /**
     * Formats the local time as "M/DD HH:mm", e.g. "3/07 09:05"; the month is not zero-padded.
     * Calendar.MONTH is zero-based, hence the +1.
     */
    public static String currentTimestamp() {
        Date date = new Date();
        StringBuffer buffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        buffer.append(calendar.get(Calendar.MONTH) + 1);
        buffer.append("/");
        if (calendar.get(Calendar.DAY_OF_MONTH) <= 9) {
            buffer.append("0");
        }
        buffer.append(calendar.get(Calendar.DAY_OF_MONTH));
        buffer.append(" ");
        if (calendar.get(Calendar.HOUR_OF_DAY) <= 9) {
            buffer.append("0");
        }
        buffer.append(calendar.get(Calendar.HOUR_OF_DAY));
        buffer.append(":");
        if (calendar.get(Calendar.MINUTE) <= 9) {
            buffer.append("0");
        }
        return buffer.append(calendar.get(Calendar.MINUTE)).toString();
    }

    /**
     * Sends the recorded id, loop mode and volume back through playMusicTrack, so a track that was
     * only recorded while paused, or at volume 0, can start here under the same rules.
     */
    public static void playCurrentSound() {
        playMusicTrack(currentSoundId, loopFlag, volume);
    }

    /**
     * Releases the player in the order the media API expects: stop it if started, deallocate it if
     * prefetched, then close it. currentSoundId is left unchanged, so playCurrentSound can load
     * the same track again. If any step throws, the error is logged and currentPlayer stays set.
     */
    public static void stopSound() {
        if (currentSoundId != -1 && currentPlayer != null) {
            try {
                if (currentPlayer.getState() == Player.STARTED) {
                    currentPlayer.stop();
                }
                if (currentPlayer.getState() == Player.PREFETCHED) {
                    currentPlayer.deallocate();
                }
                currentPlayer.close();
                currentPlayer = null;
            } catch (Throwable e) {
                Game.logError("loadsound ", e);
            }
        }
    }

    public static void noop() {
    }

    /**
     * Linear search that returns the index of the first match, or -1 when there is none; for
     * example, 12 in tableLevels gives 2.
     */
    public static int indexOfInt(int value, int[] values) {
        int index;
        for (index = 0; index < values.length; index++) {
            if (value == values[index]) {
                return index;
            }
        }
        index = -1;
        return index;
    }

    /**
     * Same search over a short array; each short is widened to int before the comparison.
     */
    public static int indexOfShort(int value, short[] values) {
        int index;
        for (index = 0; index < values.length; index++) {
            if (value == values[index]) {
                return index;
            }
        }
        index = -1;
        return index;
    }

    /**
     * Joins three bytes big-endian into an unsigned 24-bit value, so 0x12, 0x34, 0x56 gives
     * 0x123456; loadFilteredImage compares palette entries against it.
     */
    private static long pack24(byte b0, byte b1, byte b2) {
        return ((b0 & 0xff) << 16) + ((b1 & 0xff) << 8) + (b2 & 0xff);
    }

    /**
     * Joins four bytes big-endian; loadFilteredImage reads the length and type fields of PNG
     * chunks with it.
     */
    public static long pack32(byte b0, byte b1, byte b2, byte b3) {
        return ((b0 & 0xff) << 24) + ((b1 & 0xff) << 16) + ((b2 & 0xff) << 8) + (b3 & 0xff);
    }

    /**
     * Delegates to createBlendedImage, so the top byte of color sets the alpha change, and the
     * result is null unless GameScreenCanvas.isHighDensity is set.
     */
    public static Image createBlankImage(int color, int width, int height) {
        return createBlendedImage(color, width, height);
    }

    /**
     * Fills a mutable image with color and passes it through tintImage with a fixed offset; like
     * tintImage, it gives null when GameScreenCanvas.isHighDensity is false.
     */
    public static Image createFilledImage(int alpha, int color, int width, int height) {
        Image image = Image.createMutableImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        return tintImage(-872415232, image);
    }

    /**
     * Adds offset to every pixel that isn't exactly 0, so pixels that are fully transparent black
     * stay untouched. The sum is plain int arithmetic, so a carry out of the top byte is lost:
     * 0xFF112233 plus 0x80000000 gives 0x7F112233. Returns null unless
     * GameScreenCanvas.isHighDensity is set.
     */
    public static Image tintImage(int offset, Image source) {
        Image result;
        if (!GameScreenCanvas.isHighDensity) {
            result = null;
        } else {
            int width = source.getWidth();
            int height = source.getHeight();
            int size = width * height;
            int[] pixels = new int[size];
            int[] tinted = new int[size];
            try {
                source.getRGB(pixels, 0, width, 0, 0, width, height);
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < size; i++) {
                tinted[i] = (pixels[i] == 0 ? 0 : offset) + pixels[i];
            }
            result = Image.createRGBImage(tinted, width, height, true);
        }
        return result;
    }

    /**
     * Recolors a paletted PNG by editing only its palette entries in the raw bytes, then rewrites
     * that chunk's CRC so the decoder accepts the change. Pixel indices are left alone, so every
     * pixel that uses an entry changes with it. mode is one of the FILTER_ values, and value,
     * divisor and color mean different things per mode, as noted at each case.
     */
    private static Image loadFilteredImage(String path, int mode, int value, int divisor, int color) throws IOException {
        byte[] png = readResource(path);
        // Walk the PNG chunks looking for the PLTE palette chunk
        int offset = 33;
        while (true) {
            // Without a palette there is nothing to filter, so the image loads unchanged.
            if (offset >= png.length) {
                return Image.createImageFromBytes(png, 0, png.length);
            }
            // Every chunk starts with a 4-byte length and a 4-byte type; on a match, offset moves
            // past both fields and points at the first palette byte.
            if (pack32(png[offset + 4], png[offset + 5], png[offset + 6], png[offset + 7]) == 1347179589L) {
                dataLength = (int) pack32(png[offset], png[offset + 1], png[offset + 2], png[offset + 3]);
                offset += 8;
                break;
            }
            // Otherwise it jumps over the data plus 12 bytes, which are the length, type and CRC
            // fields.
            offset += (int) (pack32(png[offset], png[offset + 1], png[offset + 2], png[offset + 3]) + 12L);
        }
        switch (mode) {
            // Tint: each entry's gray level is mapped onto the range from value's channel up to
            // 255. With value 0x804020 and gray 128, red becomes 128 + 127 * 128 / 255 = 191.
            case 0:
                for (int i = 0; i < dataLength; i += 3) {
                    int gray = ((png[offset + i] & 0xff) + (png[offset + i + 1] & 0xff) + (png[offset + i + 2] & 0xff)) / 3;
                    int red = value >> 16 & 0xff;
                    int green = value >> 8 & 0xff;
                    int blue = value & 0xff;
                    png[offset + i] = (byte) (red + (255 - red) * gray / 255);
                    png[offset + i + 1] = (byte) (green + (255 - green) * gray / 255);
                    png[offset + i + 2] = (byte) (gray * (255 - blue) / 255 + blue);
                }
                break;
            case 1:
                {
                    int targetRed = color >> 16 & 0xff;
                    int targetGreen = color >> 8 & 0xff;
                    int targetBlue = color & 0xff;
                    for (int i = 0; i < dataLength; i += 3) {
                        int red = png[offset + i] & 0xff;
                        int green = png[offset + i + 1] & 0xff;
                        int blue = png[offset + i + 2] & 0xff;
                        png[offset + i] = (byte) (red + (targetRed - red) * value / divisor);
                        png[offset + i + 1] = (byte) (green + (targetGreen - green) * value / divisor);
                        png[offset + i + 2] = (byte) ((targetBlue - blue) * value / divisor + blue);
                    }
                    break;
                }
            // Contrast around 128 with the factor (value + 256)^2 / 65536. Value 0 keeps the
            // palette unchanged, while value 64 gives 1.5625, so red 200 becomes (72 * 102400 >>
            // 16) + 128 = 240. Results are clamped to 0..255.
            case 2:
                for (int i = 0; i < dataLength; i += 3) {
                    int red = png[offset + i] & 0xff;
                    int green = png[offset + i + 1] & 0xff;
                    int blue = png[offset + i + 2] & 0xff;
                    png[offset + i] = (byte) clamp(((red - 128) * ((value + 256) * (value + 256)) >> 16) + 128, 0, 255);
                    png[offset + i + 1] = (byte) clamp(((green - 128) * ((value + 256) * (value + 256)) >> 16) + 128, 0, 255);
                    png[offset + i + 2] = (byte) clamp(((blue - 128) * ((value + 256) * (value + 256)) >> 16) + 128, 0, 255);
                }
                break;
            case 3:
                // XOR with 0xff flips the low eight bits even though the byte is sign-extended
                // first, and the cast keeps only those bits, so each channel x becomes 255 - x.
                for (int i = 0; i < dataLength; i += 3) {
                    int red = png[offset + i] ^ 0xff;
                    int green = png[offset + i + 1] ^ 0xff;
                    int blue = png[offset + i + 2] ^ 0xff;
                    png[offset + i] = (byte) red;
                    png[offset + i + 1] = (byte) green;
                    png[offset + i + 2] = (byte) blue;
                }
                break;
            case 4:
                // Plain average of the three channels, written back to all three.
                for (int i = 0; i < dataLength; i += 3) {
                    int gray = ((png[offset + i] & 0xff) + (png[offset + i + 1] & 0xff) + (png[offset + i + 2] & 0xff)) / 3;
                    png[offset + i] = (byte) gray;
                    png[offset + i + 1] = (byte) gray;
                    png[offset + i + 2] = (byte) gray;
                }
                break;
            case 5:
                // Two-level threshold on the channel sum, which runs 0..765: a sum at or below
                // value turns black and anything above turns white, since the byte -1 is 0xff.
                for (int i = 0; i < dataLength; i += 3) {
                    if ((png[offset + i] & 0xff) + (png[offset + i + 1] & 0xff) + (png[offset + i + 2] & 0xff) <= value) {
                        png[offset + i] = 0;
                        png[offset + i + 1] = 0;
                        png[offset + i + 2] = 0;
                    } else {
                        png[offset + i] = -1;
                        png[offset + i + 1] = -1;
                        png[offset + i + 2] = -1;
                    }
                }
                break;
            case 6:
                // Only entries whose channel sum is above value become gray; darker entries keep
                // their colors.
                for (int i = 0; i < dataLength; i += 3) {
                    int red = png[offset + i] & 0xff;
                    int green = png[offset + i + 1] & 0xff;
                    int blue = png[offset + i + 2] & 0xff;
                    if (red + green + blue > value) {
                        int gray = (red + green + blue) / 3;
                        png[offset + i] = (byte) gray;
                        png[offset + i + 1] = (byte) gray;
                        png[offset + i + 2] = (byte) gray;
                    }
                }
                break;
            case 7:
                // Adds value's red, green and blue bytes to the entry, clamping at 255; case 11 is
                // the matching subtraction, clamped at 0.
                for (int i = 0; i < dataLength; i += 3) {
                    int red = png[offset + i] & 0xff;
                    int green = png[offset + i + 1] & 0xff;
                    int blue = png[offset + i + 2] & 0xff;
                    png[offset + i] = (byte) clamp(red + (value >> 16 & 0xff), 0, 255);
                    png[offset + i + 1] = (byte) clamp(green + (value >> 8 & 0xff), 0, 255);
                    png[offset + i + 2] = (byte) clamp(blue + (value & 0xff), 0, 255);
                }
                break;
            case 8:
                // Replaces every entry that is not exactly the 0xRRGGBB color in value with color,
                // so only that one color survives. value must carry no alpha bits, since pack24
                // never produces any.
                for (int i = 0; i < dataLength; i += 3) {
                    if (pack24(png[offset + i], png[offset + i + 1], png[offset + i + 2]) != value) {
                        png[offset + i] = (byte) (color >> 16 & 0xff);
                        png[offset + i + 1] = (byte) (color >> 8 & 0xff);
                        png[offset + i + 2] = (byte) (color & 0xff);
                    }
                }
                break;
            case 9:
                // Uses the same match as case 8, but averages the other entries to gray instead of
                // replacing them.
                for (int i = 0; i < dataLength; i += 3) {
                    if (pack24(png[offset + i], png[offset + i + 1], png[offset + i + 2]) != value) {
                        int gray = ((png[offset + i] & 0xff) + (png[offset + i + 1] & 0xff) + (png[offset + i + 2] & 0xff)) / 3;
                        png[offset + i] = (byte) gray;
                        png[offset + i + 1] = (byte) gray;
                        png[offset + i + 2] = (byte) gray;
                    }
                }
                break;
            case 10:
                // Entries other than value lose their low value bits; with value 4, a channel of
                // 0xB7 becomes 0xB0.
                for (int i = 0; i < dataLength; i += 3) {
                    if (pack24(png[offset + i], png[offset + i + 1], png[offset + i + 2]) != value) {
                        int red = png[offset + i] & 0xff;
                        int green = png[offset + i + 1] & 0xff;
                        int blue = png[offset + i + 2] & 0xff;
                        png[offset + i] = (byte) (red >> value << value);
                        png[offset + i + 1] = (byte) (green >> value << value);
                        png[offset + i + 2] = (byte) (blue >> value << value);
                    }
                }
                break;
            case 11:
                for (int i = 0; i < dataLength; i += 3) {
                    int red = png[offset + i] & 0xff;
                    int green = png[offset + i + 1] & 0xff;
                    int blue = png[offset + i + 2] & 0xff;
                    png[offset + i] = (byte) clamp(red - (value >> 16 & 0xff), 0, 255);
                    png[offset + i + 1] = (byte) clamp(green - (value >> 8 & 0xff), 0, 255);
                    png[offset + i + 2] = (byte) clamp(blue - (value & 0xff), 0, 255);
                }
                break;
            case 12:
                // Sepia-style weights in units of 1/65536: each output channel is a weighted sum
                // of the three inputs shifted right by 16. A gray of 100 becomes (135, 120, 93),
                // while white gives 344 for red, which is clamped to 255.
                for (int i = 0; i < dataLength; i += 3) {
                    int red = png[offset + i] & 0xff;
                    int green = png[offset + i + 1] & 0xff;
                    int blue = png[offset + i + 2] & 0xff;
                    png[offset + i] = (byte) clamp(red * 25756 + 50397 * green + blue * 12386 >> 16, 0, 255);
                    png[offset + i + 1] = (byte) clamp(red * 22872 + 44958 * green + blue * 11010 >> 16, 0, 255);
                    png[offset + i + 2] = (byte) clamp(red * 17826 + green * 34996 + blue * 8585 >> 16, 0, 255);
                }
                break;
            case 13:
                // Squares each channel over 256, which darkens midtones: 128 becomes 64 and 255
                // becomes 254.
                for (int i = 0; i < dataLength; i += 3) {
                    int red = png[offset + i] & 0xff;
                    int green = png[offset + i + 1] & 0xff;
                    int blue = png[offset + i + 2] & 0xff;
                    png[offset + i] = (byte) (red * red / 256);
                    png[offset + i + 1] = (byte) (green * green / 256);
                    png[offset + i + 2] = (byte) (blue * blue / 256);
                }
                break;
            case 14:
                for (int i = 0; i < dataLength; i += 3) {
                    int gray = ((png[offset + i] & 0xff) + (png[offset + i + 1] & 0xff) + (png[offset + i + 2] & 0xff)) / 3;
                    png[offset + i] = (byte) clamp(gray * 255 / 255 + 0, 0, 255);
                    png[offset + i + 1] = (byte) clamp(gray * 255 / 255 + 0, 0, 255);
                    png[offset + i + 2] = (byte) clamp(gray * 0 / 255 + 255, 0, 255);
                }
            case 15:
                // Each channel becomes the product of the other two over 256; (200, 100, 50) gives
                // (19, 39, 78).
                for (int i = 0; i < dataLength; i += 3) {
                    int red = png[offset + i] & 0xff;
                    int green = png[offset + i + 1] & 0xff;
                    int blue = png[offset + i + 2] & 0xff;
                    png[offset + i] = (byte) clamp(green * blue / 256, 0, 255);
                    png[offset + i + 1] = (byte) clamp(blue * red / 256, 0, 255);
                    png[offset + i + 2] = (byte) clamp(red * green / 256, 0, 255);
                }
                break;
            case 16:
                // Each channel becomes the signed square of the difference of the other two over
                // 128, and a negative result clamps to 0. With green 200 and blue 100, red becomes
                // 100 * 100 / 128 = 78, while green 100 and blue 200 give 0.
                for (int i = 0; i < dataLength; i += 3) {
                    int red = png[offset + i] & 0xff;
                    int green = png[offset + i + 1] & 0xff;
                    int blue = png[offset + i + 2] & 0xff;
                    png[offset + i] = (byte) clamp(Math.abs(green - blue) * (green - blue) / 128, 0, 255);
                    png[offset + i + 1] = (byte) clamp((red - blue) * Math.abs(red - blue) / 128, 0, 255);
                    png[offset + i + 2] = (byte) clamp((red - green) * Math.abs(red - green) / 128, 0, 255);
                }
                break;
            default:
                break;
        }
        // Recompute the CRC32 of the palette chunk (type + data)
        int crcStart = offset - 4;
        int crcLength = dataLength + 4;
        long crc = 4294967295L;
        long[] crcTable = new long[256];
        // Builds the standard 256-entry CRC-32 table for the reflected polynomial 0xedb88320 on
        // every call; masking with 0xffffffffL stores each entry as an unsigned value.
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                if ((c & 1) == 1) {
                    c = c >>> 1 ^ 0xedb88320;
                } else {
                    c >>>= 1;
                }
            }
            crcTable[n] = c & 0xffffffffL;
        }
        // Table-driven update starting from all ones; the final XOR just below completes the CRC.
        for (int i = crcStart; i < crcStart + crcLength; i++) {
            crc = crc >> 8 ^ crcTable[(int) ((png[i] ^ crc) & 0xffL)];
        }
        long finalCrc = crc ^ 0xffffffffL;
        // The CRC field sits straight after the palette data and is written big-endian, highest
        // byte first.
        int crcOffset = offset + dataLength;
        for (int i = 0; i < 4; i++) {
            png[crcOffset + i] = (byte) (finalCrc >> 24 - i * 8 & 0xffL);
        }
        // png was edited in place, but readResource returns a new array on each call, so later
        // loads start from the unedited resource.
        return Image.createImageFromBytes(png, 0, png.length);
    }

    /**
     * Reads a resource and overwrites the bytes from offset on with patch before decoding. No
     * checksum is updated, so the patched bytes themselves must keep the data acceptable to
     * Image.createImageFromBytes.
     */
    public static Image loadImageWithData(String path, int offset, byte[] patch) throws IOException {
        byte[] bytes = readResource(path);
        for (int i = 0; i < patch.length; i++) {
            bytes[i + offset] = patch[i];
        }
        return Image.createImageFromBytes(bytes, 0, bytes.length);
    }

    /**
     * Counts matching pairs rather than distinct values, so [1, 1] against [1, 1] gives 4. The
     * count is a short and wraps past 32767.
     */
    public static short countCommonShorts(short[] first, short[] second) {
        short count = 0;
        for (int i = 0; i < first.length; i++) {
            for (int j = 0; j < second.length; j++) {
                if (first[i] == second[j]) {
                    count = (short) (count + 1);
                }
            }
        }
        return count;
    }

    /**
     * Plays track soundId from /s.bin. Nothing happens when sound is off or
     * GameScreenCanvas.paused is set. A negative id or a level of 0 or below only records the id
     * and loop mode (releasing a track of another id), so playCurrentSound can start the track
     * later. An id with no track in /s.bin plays nothing.
     */
    private static void playMusicTrack(int soundId, boolean loop, int level) {
        int index = 0;
        if (soundEnabled) {
            if (soundId >= 0 && level > 0) {
                if (!GameScreenCanvas.paused) {
                    // When the same track is already playing, only its volume changes; it is not
                    // restarted.
                    if (currentSoundId == soundId && currentPlayer != null && currentPlayer.getState() == Player.STARTED) {
                        setVolume(level);
                    } else {
                        try {
                            // A different id releases the old player first, which also sets
                            // currentPlayer to null so the loading branch below runs.
                            if (currentSoundId != soundId) {
                                stopSound();
                            }
                            currentSoundId = soundId;
                            loopFlag = loop;
                            // currentPlayer can still be set here only when it holds this same id
                            // but is not started, and then it is reused instead of loaded again.
                            if (currentPlayer == null) {
                                int track = currentSoundId;
                                try {
                                    InputStream stream = MIDPHelper.openResource(SOUND_FILE);
                                    DataInputStream input = new DataInputStream(stream);
                                    // Track t spans offsets[t] to offsets[t + 1], so only ids
                                    // below count - 1 can be read; a higher id reaches past the
                                    // offsets array, throws, and is caught below.
                                    int count = input.readInt();
                                    int[] offsets = new int[count];
                                    for (int i = 0; i < count; i++) {
                                        offsets[i] = input.readInt();
                                    }
                                    // Only the differences between offsets are used, so track 0 is
                                    // read directly after the table and earlier tracks are skipped
                                    // by their sizes.
                                    while (index < count) {
                                        int size = offsets[index + 1] - offsets[index];
                                        if (index < track) {
                                            input.skipBytes(size);
                                            index++;
                                            continue;
                                        }
                                        byte[] data = new byte[size];
                                        input.readFully(data);
                                        InputStream midi = new ByteArrayInputStream(data);
                                        currentPlayer = Manager.createPlayer(midi, "audio/midi");
                                        midi.close();
                                        // realize and prefetch acquire the player's resources
                                        // before start, as the media API allows.
                                        currentPlayer.realize();
                                        currentPlayer.prefetch();
                                        input.close();
                                        // Applies the stored volume as soon as a VolumeControl
                                        // exists; the requested level replaces it just below.
                                        setVolume(volume);
                                        break;
                                    }
                                } catch (Throwable e) {
                                    // No such track or no player for it: nothing plays.
                                    return;
                                }
                            }
                            setVolume(level);
                            // A started player is stopped first because the media API does not
                            // allow setLoopCount on a started player.
                            if (currentPlayer.getState() == Player.STARTED) {
                                currentPlayer.stop();
                            }
                            if (loop) {
                                // A loop count of -1 repeats without end; 1 plays once.
                                currentPlayer.setLoopCount(-1);
                            } else {
                                currentPlayer.setLoopCount(1);
                            }
                            currentPlayer.start();
                        } catch (MediaException e) {}
                    }
                }
            } else {
                // A track of another id is released first, as above, so stopSound still finds it.
                if (currentSoundId != soundId) {
                    stopSound();
                }
                currentSoundId = soundId;
                loopFlag = loop;
            }
        }
    }

    /**
     * Pastes src, whose rows are srcWidth wide, into dest at column x and row y, skipping source
     * pixels equal to 0 so they act as transparent. Row counts round up to cover a partial last
     * row, and the copy is clipped at dest's right and bottom edges: a 4-wide src at x = 8 in a
     * 10-wide dest copies only columns 8 and 9.
     */
    public static void copyPixels(int[] dest, int destWidth, int[] src, int srcWidth, int x, int y, boolean option) {
        int destRows = dest.length / destWidth + (dest.length % destWidth == 0 ? 0 : 1);
        int srcRows = src.length / srcWidth + (src.length % srcWidth != 0 ? 1 : 0);
        for (int row = y; row < Math.min(destRows, y + srcRows); row++) {
            for (int col = x; col < Math.min(destWidth, x + srcWidth); col++) {
                int destIndex = row * destWidth + col;
                int srcIndex = col - x + (row - y) * srcWidth;
                if (src[srcIndex] != 0) {
                    dest[destIndex] = src[srcIndex];
                }
            }
        }
    }

    /**
     * Inclusive on all four edges, so a point on the border counts as inside.
     */
    public static boolean pointInRect(int x, int y, int left, int top, int right, int bottom) {
        return x <= right && x >= left && y <= bottom && y >= top;
    }

    /**
     * Inclusive overlap test, so rectangles that only share an edge count as intersecting.
     */
    public static boolean rectsIntersect(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2,
            int bottom2) {
        return left1 <= right2 && right1 >= left2 && top1 <= bottom2 && bottom1 >= top2;
    }

    public static boolean hasShort(short value, short[] values) {
        boolean found = false;
        for (int i = 0; i < values.length; i++) {
            if (value == values[i]) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Builds a color run that goes from fromColor to toColor and back, caching it by colors and
     * length. For length 5 the half is [from, midpoint] and the result is [from, mid, to, mid,
     * from]. The cached array itself is returned, so a caller that writes into it changes the
     * result for later callers too.
     */
    public static int[] symmetricGradient(int length, int fromColor, int toColor, boolean option) {
        String key = new StringBuffer().append(fromColor).append(',').append(toColor).append(',').append(length).append(true).toString();
        int[] colors;
        if (gradientCache.containsKey(key)) {
            colors = (int[]) gradientCache.get(key);
        } else {
            int[] half = buildGradient(length / 2, fromColor, toColor);
            colors = new int[length];
            for (int i = 0; i < half.length; i++) {
                colors[i] = half[i];
                colors[length - i - 1] = half[i];
            }
            // For an odd length, the mirror loop leaves the middle slot unset and this fills it;
            // length 1 gives just [toColor].
            colors[length / 2] = toColor;
            gradientCache.put(key, colors);
        }
        return colors;
    }

    /**
     * Returns null for a null or empty vector, or when any element is not an Actor.
     */
    public static Actor[] toGameObjects(Vector vector) {
        if (vector != null && vector.size() != 0) {
            int size = vector.size();
            Actor[] objects = new Actor[size];
            for (int i = 0; i < size; i++) {
                Object o = vector.elementAt(i);
                if (!(o instanceof Actor)) {
                    return null;
                }
                objects[i] = (Actor) o;
            }
            return objects;
        }
        return null;
    }

    /**
     * Splits text into display lines. '|' or '\n' ends a line, '#' is dropped along with the
     * character after it, and when maxWidth is above 0 a line also breaks before any character
     * that would push its width, measured with GameScreenCanvas.font, past maxWidth. Null or empty
     * text gives null. "ab|c" gives ["ab", "c"], and two separators in a row give an empty line.
     */
    public static String[] splitText(String text, char separator, int maxWidth) {
        String[] lines;
        if (text != null && text.length() > 0) {
            textBuffer.removeAllElements();
            Font font = GameScreenCanvas.font;
            StringBuffer buffer = new StringBuffer();
            int width = 0;
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (ch != '|' && ch != '\n') {
                    if (ch == '#') {
                        i++;
                    } else if (maxWidth > 0 && font.charWidth(ch) + width > maxWidth) {
                        textBuffer.addElement(buffer.toString());
                        buffer.delete(0, buffer.length());
                        // Stepping back makes the loop read the same character again, this time as
                        // the first one of the new line.
                        i--;
                        width = 0;
                    } else {
                        width += font.charWidth(ch);
                        buffer.append(ch);
                    }
                } else {
                    textBuffer.addElement(buffer.toString());
                    buffer.delete(0, buffer.length());
                    width = 0;
                }
            }
            // A trailing separator leaves the buffer empty, so no empty last line is added.
            if (buffer.length() > 0) {
                textBuffer.addElement(buffer.toString());
            }
            lines = new String[textBuffer.size()];
            textBuffer.copyInto(lines);
        } else {
            lines = null;
        }
        return lines;
    }

    /**
     * Null gives an empty array rather than null, the same as sortShorts.
     */
    public static short[] copyShorts(short[] values) {
        short[] copy;
        if (values == null) {
            copy = new short[0];
        } else {
            copy = new short[values.length];
            arraycopy(values, 0, copy, 0, values.length);
        }
        return copy;
    }

    /**
     * Returns a sorted copy and leaves values unchanged; with unique set, duplicates are dropped.
     * [3, 1, 3] gives [1, 3, 3], or [1, 3] with unique. Null gives an empty array. Both passes use
     * nested loops, so the cost grows with the square of the length.
     */
    public static short[] sortShorts(short[] values, boolean unique) {
        short[] sorted;
        if (values == null) {
            sorted = new short[0];
        } else {
            sorted = new short[values.length];
            System.arraycopy(values, 0, sorted, 0, values.length);
            for (int i = 0; i < sorted.length; i++) {
                for (int j = i + 1; j < sorted.length; j++) {
                    if (sorted[i] > sorted[j]) {
                        short tmp = sorted[i];
                        sorted[i] = sorted[j];
                        sorted[j] = tmp;
                    }
                }
            }
            if (unique) {
                short[] distinct = new short[values.length];
                int i = 0;
                int count = 0;
                while (i < sorted.length) {
                    int isNew = 1;
                    // A value is kept only if no value already kept equals it.
                    for (int k = 0; k < count; k++) {
                        if (sorted[i] == distinct[k]) {
                            isNew = 0;
                            break;
                        }
                    }
                    int next;
                    if (isNew != 0) {
                        next = count + 1;
                        distinct[count] = sorted[i];
                    } else {
                        next = count;
                    }
                    i++;
                    count = next;
                }
                sorted = new short[count];
                System.arraycopy(distinct, 0, sorted, 0, count);
            }
        }
        return sorted;
    }

    public static void arraycopy(Object src, int srcPos, Object dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    /**
     * Linear blend of each ARGB channel, step of steps of the way from fromColor to toColor. A
     * step at or below 0 gives fromColor, and a step at or above steps gives toColor. Step 1 of 4
     * from 0xFF000000 to 0xFFFFFFFF gives 0xFF3F3F3F, since red, green and blue each become 255 *
     * 1 / 4 = 63.
     */
    public static int blendColor(int step, int steps, int fromColor, int toColor) {
        if (step > 0) {
            if (step >= steps) {
                fromColor = toColor;
            } else {
                int alpha = fromColor >> 24 & 0xff;
                int red = fromColor >> 16 & 0xff;
                int green = fromColor >> 8 & 0xff;
                int blue = fromColor & 0xff;
                fromColor = (alpha + ((toColor >> 24 & 0xff) - alpha) * step / steps << 24)
                        + (red + ((toColor >> 16 & 0xff) - red) * step / steps << 16)
                        + (green + ((toColor >> 8 & 0xff) - green) * step / steps << 8)
                        + (blue + ((toColor & 0xff) - blue) * step / steps);
            }
        }
        return fromColor;
    }

    /**
     * Fills an image with color's RGB part, then tintImage adds color's top byte to each pixel
     * that isn't 0, so the alpha follows that byte as described at tintImage. Returns null when
     * GameScreenCanvas.isHighDensity is false or when creation throws.
     */
    private static Image createBlendedImage(int color, int width, int height) {
        Image result = null;
        if (GameScreenCanvas.isHighDensity) {
            try {
                Image image = Image.createMutableImage(width, height);
                Graphics g = image.getGraphics();
                g.setColor(0xffffff & color);
                g.fillRect(0, 0, width, height);
                result = tintImage(~0xffffff & color, image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Works like tintImage but adds the fixed constant below to each pixel that isn't 0; returns
     * null unless GameScreenCanvas.isHighDensity is set.
     */
    public static Image darkenImage(int offset, Image source) {
        Image result;
        if (!GameScreenCanvas.isHighDensity) {
            result = null;
        } else {
            int width = source.getWidth();
            int height = source.getHeight();
            int size = width * height;
            int[] pixels = new int[size];
            int[] darkened = new int[size];
            try {
                source.getRGB(pixels, 0, width, 0, 0, width, height);
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < size; i++) {
                darkened[i] = (pixels[i] == 0 ? 0 : -872415232) + pixels[i];
            }
            result = Image.createRGBImage(darkened, width, height, true);
        }
        return result;
    }

    /**
     * Maps a filter id to a preset of loadFilteredImage. 0 loads the image unchanged through
     * Game.loadImage, 1 turns it gray, 2 to 4 blend one, two or three thirds toward white, 5 to 7
     * do the same toward black, 8 inverts and 9 applies the sepia weights. Any other id gives
     * null.
     */
    public static Image loadImageWithFilter(int filter, String path) throws IOException {
        Image image;
        switch (filter) {
            case 0:
                image = Game.loadImage(path);
                break;
            case 1:
                image = loadFilteredImage(path, FILTER_GRAY, 0, 0, 0);
                break;
            case 2:
                image = loadFilteredImage(path, FILTER_BLEND, 1, 3, 16777215);
                break;
            case 3:
                image = loadFilteredImage(path, FILTER_BLEND, 2, 3, 16777215);
                break;
            case 4:
                image = loadFilteredImage(path, FILTER_BLEND, 3, 3, 16777215);
                break;
            case 5:
                image = loadFilteredImage(path, FILTER_BLEND, 1, 3, 0);
                break;
            case 6:
                image = loadFilteredImage(path, FILTER_BLEND, 2, 3, 0);
                break;
            case 7:
                image = loadFilteredImage(path, FILTER_BLEND, 3, 3, 0);
                break;
            case 8:
                image = loadFilteredImage(path, FILTER_INVERT, 0, 0, 0);
                break;
            case 9:
                image = loadFilteredImage(path, FILTER_SEPIA, 0, 0, 0);
                break;
            default:
                image = null;
                break;
        }
        return image;
    }

    /**
     * A null array is allowed and ignored; a non-null array keeps its length with every slot set
     * to null.
     */
    public static void clearArray(Object[] objects) {
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                objects[i] = null;
            }
        }
    }

    public static boolean containsInt(int value, int[] values) {
        return indexOfInt(value, values) >= 0;
    }

    public static boolean containsShortValue(int value, short[] values) {
        return indexOfShort(value, values) >= 0;
    }

    /**
     * The bounds are 0 and max in either order, so a negative max clamps into the range max..0.
     */
    public static int clampTo(int value, int max) {
        return clamp(value, 0, max);
    }

    /**
     * Takes the bounds in either order: the larger becomes the upper limit and bound2 is reused
     * for the lower one. clamp(300, 0, 255) gives 255, and clamp(-5, 255, 0) gives 0.
     */
    public static int clamp(int value, int bound1, int bound2) {
        int max;
        if (bound1 > bound2) {
            max = bound1;
        } else {
            max = bound2;
            bound2 = bound1;
        }
        if (value > max) {
            value = max;
        } else if (value < bound2) {
            value = bound2;
        }
        return value;
    }

    /**
     * Plays soundId at the stored volume, so while volume is 0 the call only records the id and
     * loop mode.
     */
    public static void playMusicWithVolume(int soundId, boolean loop) {
        playMusicTrack(soundId, loop, volume);
    }

    /**
     * Returns a value in the inclusive range between a and b, given in either order.
     * randomBetween(3, 7) swaps them to a = 7 and b = 3, then returns 3 plus a random value mod 5,
     * which is one of 3..7.
     */
    public static int randomBetween(int a, int b) {
        if (b >= a) {
            int tmp = b;
            b = a;
            a = tmp;
        }
        return Math.abs(random.nextInt()) % (a - b + 1) + b;
    }

    /**
     * Shifts an out-of-range value by one span, the count of values in the range; the bounds may
     * come in either order. wrap(12, 0, 9) gives 12 - 10 = 2 and wrap(-1, 0, 9) gives 9. Only one
     * span is applied, so wrap(25, 0, 9) gives 15.
     */
    public static int wrap(int value, int bound1, int bound2) {
        if (bound1 <= bound2) {
            int tmp = bound2;
            bound2 = bound1;
            bound1 = tmp;
        }
        if (value > bound1) {
            value -= bound1 - bound2 + 1;
        } else if (value < bound2) {
            value += bound1 - bound2 + 1;
        }
        return value;
    }

    /**
     * Looks up a fixed string by TEXT_ id, and ids with no case, such as 8, 9 or 23, give "ERROR".
     * Ids 5, 10 and 20 read MIDlet properties, which are null when the descriptor lacks them, and
     * id 21 depends on ucChannel. The longer texts use '|' as the line break that splitText
     * honors.
     */
    public static String getText(byte id) {
        String s = "ERROR";
        switch (id) {
            case 0:
                s = "\u3010\u64cd\u4f5c\u8bf4\u660e\u3011|\u65b9\u5411\u952e\u4e0a\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u4e0a/\u89d2\u8272\u5411\u4e0a\u79fb\u52a8|\u65b9\u5411\u952e\u4e0b\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u4e0b/\u89d2\u8272\u5411\u4e0b\u79fb\u52a8|\u65b9\u5411\u952e\u5de6\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u5de6/\u89d2\u8272\u5411\u5de6\u79fb\u52a8|\u65b9\u5411\u952e\u53f3\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u53f3/\u89d2\u8272\u5411\u53f3\u79fb\u52a8|\u65b9\u5411\u952e\u4e2d\uff1a\u786e\u5b9a/\u5bf9\u8bdd/\u5f00\u542f\u5b9d\u7bb1|\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a/\u6e38\u620f\u4e2d\u8c03\u51fa\u5546\u57ce\u83dc\u5355|\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de/\u6e38\u620f\u4e2d\u8c03\u51fa\u89d2\u8272\u5c5e\u6027\u83dc\u5355|A\u952e\uff1a\u5267\u60c5\u63d0\u793a|B\u952e\uff1a\u767d\u9a6c\u53ec\u5524|";
                break;
            case 1:
                s = "\u300a\u771f\u5e7b\u60f3\u4e09\u56fd\u5fd7-\u8d64\u58c1\u300b|\u7248\u672c\uff1a1.0.0|\u793a\u4f8b\u8f6f\u4ef6";
                break;
            case 2:
                s = "\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09";
                break;
            case 3:
                s = "Nokia";
                break;
            case 4:
                s = "Q7";
                break;
            case 5:
                s = GameMIDlet.instance.getAppProperty("Channel-ID");
                break;
            case 6:
                s = "\uff08\u6b64\u5904\u8d2d\u4e70\u5c06\u5f00\u542f\u6240\u6709\u5267\u60c5\uff09\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d394\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09";
                break;
            case 7:
                s = "\u9700\u82b1\u8d398000\u94f6\u3002";
                break;
            case 10:
                s = GameMIDlet.instance.getAppProperty("MIDlet-Version");
                break;
            case 20:
                s = GameMIDlet.instance.getAppProperty("GameCenterUrl");
                break;
            case 21:
                s = ucChannel ? "http://g2.ucweb.com/ucgame/wap/provider?id=pub&ch=pubsoft" : "http://wap.q7game.example";
                break;
            case 22:
                s = "http://yx.d.cn/wml/pdcs.jw?act=index&id=50";
                break;
            case 100:
                // Ids 100 to 103 build their strings from byte values using the platform's default
                // encoding.
                s = new String(new byte[]{106, 97, 118, 97, 46, 97, 112, 112, 108, 101, 116, 46, 65, 112, 112, 108, 101,
                        116});
                break;
            case 101:
                s = new String(new byte[]{101, 109, 117, 108, 97, 116, 111, 114, 46, 69, 109, 117, 108, 97, 116, 111,
                        114});
                break;
            case 102:
                s = new String(new byte[]{88, 67, 111, 110, 110, 101, 99, 116, 105, 111, 110});
                break;
            case 103:
                s = new String(new byte[]{88, 77, 101, 115, 115, 97, 103, 101});
                break;
            default:
                break;
        }
        return s;
    }

    /**
     * Entry i is blendColor(i, length, fromColor, toColor), so the run starts at fromColor and
     * stops one step short of toColor; length 0 gives an empty array.
     */
    private static int[] buildGradient(int length, int fromColor, int toColor) {
        int[] colors = new int[length];
        for (int i = 0; i < length; i++) {
            colors[i] = blendColor(i, length, fromColor, toColor);
        }
        return colors;
    }

    // Angle is given in 5 degree steps (72 steps per full turn)
    public static int sin(int step) {
        // angle 0..71 is folded into the 19-entry table by quadrant: sin(20) reads SIN_TABLE[16] =
        // 252, and sin(45) gives -SIN_TABLE[9] = -181. step must be 0 or more, because % keeps a
        // negative sign.
        int angle = step % 72;
        int result;
        if (angle <= 18) {
            result = SIN_TABLE[angle];
        } else if (angle <= 36) {
            result = SIN_TABLE[36 - angle];
        } else if (angle <= 54) {
            angle -= 36;
            result = -SIN_TABLE[angle];
        } else {
            result = -SIN_TABLE[72 - angle];
        }
        return result;
    }

    /**
     * Adds 18 steps, a quarter turn, so cos(0) = sin(18) = 256.
     */
    public static int cos(int step) {
        return sin(step + 18);
    }

    /**
     * Returns a value in 0..max inclusive, so max + 1 must be positive.
     */
    public static int randomUpTo(int max) {
        return Math.abs(random.nextInt()) % (max + 1);
    }

    /**
     * Copies the resource into a new array one byte at a time. On an IOException the stack trace
     * is printed and null is returned.
     */
    private static byte[] readResource(String path) {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream input = MIDPHelper.openResource(path);
            while (true) {
                int read = input.read();
                if (read < 0) {
                    break;
                }
                output.write(read);
            }
            bytes = output.toByteArray();
            input.close();
            output.close();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Requests garbage collection and then sleeps; an interrupt just ends the sleep early.
     */
    public static void sleepAfterGc(int millis) {
        try {
            System.gc();
            Thread.sleep(millis);
        } catch (InterruptedException e) {}
    }

    /**
     * Vibrates for 500 ms only when GameMenus.settings[1] is 1.
     */
    public static void vibrate(int duration) {
        if (GameMenus.settings[1] == 1) {
            Display.vibrateFor(500);
        }
    }

    /**
     * Stores level even when no player exists, so the next track loaded by playMusicTrack uses it.
     * If the player reports several VolumeControls, the last one wins; VolumeControl levels run
     * 0..100.
     */
    public static void setVolume(int level) {
        GameUtil.volume = level;
        if (currentPlayer != null) {
            Control[] controls = currentPlayer.getControls();
            VolumeControl control = null;
            for (int i = 0; i < controls.length; i++) {
                if (controls[i] instanceof VolumeControl) {
                    control = (VolumeControl) controls[i];
                }
            }
            if (control != null) {
                control.setLevel(level);
            }
        }
    }

    /**
     * Shows one of two fixed dialogs through Game.world.showDialog, chosen by id; any other id
     * does nothing.
     */
    public static void showHint(int id) {
        switch (id) {
            case 0:
                Game.world.showDialog(-1, -1, "\u5931\u5fc6\u94c1\u5320",
                        "Q7\u7684\u79d8\u5bc6\uff0c\u4e00\u822c\u4eba\u6211\u4e0d\u544a\u8bc9\u4ed6\u3002");
                break;
            case 1:
                Game.world.showDialog(-1, -1, "\u8df3\u5d16\u961f\u957f",
                        "\u8df3\u5d16\u662f\u4e2a\u8f7b\u677e\u83b7\u5f97\u795e\u529f\u7684\u597d\u65b9\u5f0f\u3002");
                break;
            default:
                break;
        }
    }

    /**
     * Picks a payment code and prompt by item (1 to 6), asks for confirmation through
     * GameMenus.waitAnyKey, then sends the code followed by ",1" through SmsBilling.send to a
     * fixed number. Returns true only when both the confirmation and the send succeed, and in that
     * case shows a fixed success message. Other item ids keep the empty code and prompt but still
     * go through the same steps.
     */
    public static boolean purchase(int item) {
        String code = "";
        String prompt = "";
        switch (item) {
            case 1:
                code = "YOUR_PAY_CODE_01";
                prompt = "\u5f00\u542f3\u500d\u7ecf\u9a8c\uff0c\u9644\u8d601000\u94f6\u3002\u5f53\u524d\u4e3a1\u500d\u7ecf\u9a8c\u3002\u53ea\u9700\u652f\u4ed88\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f";
                break;
            case 2:
                code = "YOUR_PAY_CODE_02";
                prompt = "\u83b7\u8d6010000\u94f6\uff0c\u5e76\u8d60\u90013000\u94f6\u3002\u53ea\u9700\u652f\u4ed85\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f";
                break;
            case 3:
                code = "YOUR_PAY_CODE_03";
                prompt = "\u4e60\u5f97\u767d\u9a6c\u98de\u884c\uff0c\u65e0\u89c6\u4e00\u5207\u969c\u788d\u7269\uff01\u53ea\u9700\u652f\u4ed89\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f";
                break;
            case 4:
                code = "YOUR_PAY_CODE_04";
                prompt = "\u7acb\u523b\u8ba9\u5168\u4f53\u6210\u5458\u8fde\u5347\u4e09\u7ea7\uff0c\u6700\u9ad8\u5347\u81f399\u7ea7\u3002\u9644\u8d601000\u94f6\u3002\u53ea\u97004.9\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f";
                break;
            case 5:
                code = "YOUR_PAY_CODE_05";
                prompt = "\u4f7f\u7528\u5e7b\u9f99\u7834\u706d\u7edd\u6280\uff0c\u77ac\u95f4\u79d2\u6740\u5168\u90e8\u654c\u4eba\uff01\u63a8\u8350\u4ec5\u5bf9\u5f3a\u529b\u602a\u4f7f\u7528\u3002\u9644\u8d601000\u94f6\u3002\u53ea\u9700\u652f\u4ed82\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f";
                break;
            case 6:
                code = "YOUR_PAY_CODE_06";
                prompt = "\u5f00\u542f\u540e\u7eed\u5267\u60c5,\u643a\u624b\u795e\u79d8\u7edd\u8272\u5c11\u5973\u4e00\u8d77\u8840\u6218\u5173\u7fbd\u3001\u9669\u80dc\u8d75\u4e91\uff0c\u5f81\u6218\u4e09\u56fd\u8d64\u58c1\u3002\u53ea\u9700\u652f\u4ed84\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f";
                break;
            default:
                break;
        }
        boolean success;
        if (GameMenus.waitAnyKey(Game.graphics, prompt)) {
            success = SmsBilling.send(new StringBuffer().append(code).append(",1").toString(), "123456789");
        } else {
            success = false;
        }
        if (success) {
            GameMenus.showInfo("\u529f\u80fd\u5f00\u542f\u6210\u529f\uff01");
        }
        return success;
    }
}
