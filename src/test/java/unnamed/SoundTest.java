package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;

import javax.microedition.media.Player;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SoundTest extends GameSession {

	@Test
	public void mapMusicPlaysFromSBinAndTheSettingsTurnItOffAndVibrationOn() {
		// Robolectric's MediaPlayer plays any data source it is told the length of.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		newGame();
		await(() -> GameUtil.currentPlayer != null && GameUtil.currentPlayer.getState() == 400);
		assertEquals(0, GameUtil.currentSoundId);
		// A negative id (script op 0x28) is only recorded; the battle track asked next gets its own player.
		Player mapTrack = GameUtil.currentPlayer;
		GameUtil.playMusicWithVolume(-1, true);
		GameUtil.playMusicWithVolume(1, true);
		assertNotSame(mapTrack, GameUtil.currentPlayer);
		assertEquals(Player.CLOSED, mapTrack.getState());
		// /s.bin's last offset ends track 2, so id 3 is no track and plays nothing.
		GameUtil.playMusicWithVolume(3, true);
		assertNull(GameUtil.currentPlayer);
		GameUtil.playMusicWithVolume(0, true);

		// Main menu (right soft key), up to its last row (system), down to settings.
		await(() -> {
			if (!gameIn("runMainMenu")) {
				press(KeyEvent.KEYCODE_SOFT_RIGHT, 150);
			}
			return gameIn("runMainMenu");
		});
		press(KeyEvent.KEYCODE_2, 150);
		press(KeyEvent.KEYCODE_5, 150);
		await(() -> gameIn("runOptionsMenu"));
		press(KeyEvent.KEYCODE_8, 150);
		press(KeyEvent.KEYCODE_8, 150);
		press(KeyEvent.KEYCODE_5, 150);
		// Music level 3 -> 0 stops the track; vibration off -> on; select commits.
		for (int i = 0; i < 3; i++) {
			press(KeyEvent.KEYCODE_4, 150);
		}
		await(() -> !GameUtil.soundEnabled && GameUtil.currentPlayer == null);
		press(KeyEvent.KEYCODE_8, 150);
		press(KeyEvent.KEYCODE_6, 150);
		press(KeyEvent.KEYCODE_5, 150);
		await(() -> gameIn("showMessage"));
		assertEquals(0, GameMenus.settings[0]);
		assertEquals(1, GameMenus.settings[1]);

		// A shake (battle skills, script op 0x21) now vibrates.
		GameUtil.vibrate(500);
		assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertFalse(GameUtil.soundEnabled);
		// Close the notice, then the system menu, back to the map.
		await(() -> {
			press(KeyEvent.KEYCODE_SOFT_RIGHT, 150);
			return !gameIn("runMainMenu");
		});
	}
}
