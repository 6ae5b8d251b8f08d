/*
 * Answers each query of its message superclass by delegating to a static GameConfig method, so
 * every returned value and both hooks are set there. onBeforeSave refreshes Game's version flags
 * from the message's versions array, and onInit restores difficulty and stage.
 */
package unnamed;

import com.x6game.t11.BeiweiM3Message;

public final class GameMessage extends BeiweiM3Message {
  @Override
  public final String getHeader() {
    return GameConfig.getBlankText();
  }

  @Override
  public final String getPayCode() {
    return GameConfig.getVersionPrefix();
  }

  @Override
  public final String getChannelId() {
    return GameConfig.getChannelName();
  }

  @Override
  public final String getExtraInfo() {
    return GameConfig.getAppId();
  }

  @Override
  public final int getFontSize() {
    return GameConfig.getMode();
  }

  @Override
  public final int getLineSpacing() {
    return GameConfig.getPlatform();
  }

  @Override
  public final int getBackColor() {
    return GameConfig.getZeroValue();
  }

  @Override
  public final int getTextColor() {
    return GameConfig.getBuildNumber();
  }

  @Override
  public final String[] getButtonTexts() {
    return GameConfig.getDialogButtons();
  }

  @Override
  public final int getVersion() {
    return GameConfig.getVersion();
  }

  @Override
  public final String getMessageBody() {
    return GameConfig.getSuffix();
  }

  @Override
  public final String getStoreName() {
    // The record store name comes from GameConfig.getSaveKey, so saved data follows any change
    // made there.
    return GameConfig.getSaveKey();
  }

  @Override
  public final void onBeforeSave() {
    GameConfig.syncFlags();
  }

  @Override
  public final void onInit() {
    GameConfig.resetDefaults();
  }
}
