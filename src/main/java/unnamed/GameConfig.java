/*
 * Holds fixed settings that GameMessage hands to its superclass, plus two routines it triggers.
 * syncFlags derives Game's version flags from Game.message.versions, and resetDefaults puts
 * difficulty and stage back to their initial values of 1 and 2.
 */
package unnamed;

public final class GameConfig {
  private static final int MAX_ROUND = 15;

  static long time = 0L;

  static String getChannelName() {
    return GameUtil.defaultCode;
  }

  static String getAppId() {
    return "00000000";
  }

  static int getVersion() {
    return 100;
  }

  static String getVersionPrefix() {
    return "X875 ";
  }

  static String[] getDialogButtons() {
    return new String[] {
      "确认",
      "取消",
    };
  }

  static int getMode() {
    return GameUtil.screenOffset;
  }

  static int getPlatform() {
    return GameUtil.stepSize;
  }

  static String getBlankText() {
    return "";
  }

  static String getSuffix() {
    return "";
  }

  // Record store name for saved data
  static String getSaveKey() {
    return "Save57isBigMemory_SMS_RS";
  }

  static int getBuildNumber() {
    return 1586213;
  }

  static int getZeroValue() {
    return 0;
  }

  static void syncFlags() {
    // versionLevel is versions[1] plus one, so 0 gives 1. A versions[1] above 0 also sets
    // versionUnlocked, and a versions[6] above 0 gives featureFlag 1, otherwise 0.
    Game.versionLevel = ((Game.message.versions[1] + 1));
    Game.stepPackOwned = ((Game.message.versions[3]) > 0);
    Game.versionUnlocked = ((Game.message.versions[1]) > 0);
    Game.featureFlag = ((Game.message.versions[6]) <= 0 ? 0 : 1);
  }

  static void resetDefaults() {
    difficulty = 1;
    stage = 2;
  }

  public static void drawBackground() {
    Game.canvas.drawNestedBorder(Game.graphics, 0, 0, 360, 360, true, MenuPainter.DIALOG_COLORS);
    // Resets the clip to the full 360 by 360 area after the border is drawn.
    Game.graphics.setClip(0, 0, 360, 360);
  }

  public static int difficulty = 1;

  public static int stage = 2;
  static int[] MAPPING_TABLE = new int[] {-1, 2, 1, 3, 2, 3, 4};
  static int[] SCORE_TABLE = new int[] {1, 2, 3, 4, 5, 6};
}
