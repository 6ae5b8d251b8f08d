package javax.microedition.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import java.io.ByteArrayInputStream;

import javax.microedition.media.control.VolumeControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.meteoroid.MidpTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(MidpTestRunner.class)
public class ManagerTest {

	@Test
	public void midiStreamPlaysLoopsAndPausesOnMediaPlayer() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		final Object[] created = new Object[2];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> { created[0] = mp; created[1] = shadow; });
		Player p = Manager.createPlayer(new ByteArrayInputStream(new byte[] { 'M', 'T', 'h', 'd' }), "audio/midi");
		MediaPlayer mp = (MediaPlayer) created[0];
		ShadowMediaPlayer shadow = (ShadowMediaPlayer) created[1];

		p.realize();
		p.prefetch();
		assertEquals(300, p.getState());
		p.setLoopCount(-1);
		p.start();
		assertEquals(400, p.getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
		assertTrue(mp.isLooping());
		((VolumeControl) p.getControls()[0]).setLevel(50);
		assertEquals(0.5f, shadow.getLeftVolume(), 0.001f);

		p.stop();
		assertEquals(300, p.getState());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
		p.deallocate();
		p.start();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
		p.close();
		assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
	}
}
