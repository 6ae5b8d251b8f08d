package org.meteoroid.plugin.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.a.a.ui.Graphics;
import com.a.a.ui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.meteoroid.MidpTestRunner;

@RunWith(MidpTestRunner.class)
public class MIDPDeviceTest {

	@Test
	public void anchorsPlaceTheImageBoxAndTransformsFlipIt() {
		Bitmap target = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
		Graphics g = new MIDPDevice.BitmapGraphics(target);
		Image img = Image.createRGBImage(new int[20 * 10], 20, 10, true);
		g.drawImage(img, 100, 100, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(img, 100, 100, Graphics.BOTTOM | Graphics.RIGHT);
		String drawn = shadowOf(target).getDescription();
		assertTrue(drawn, drawn.contains("Bitmap (20 x 10) at (90,95)"));
		assertTrue(drawn, drawn.contains("Bitmap (20 x 10) at (80,90)"));

		float[][] expected = {{3, 4}, {3, -4}, {-3, 4}, {-3, -4}};
		for (int transform = 0; transform < 4; transform++) {
			Matrix m = new Matrix();
			MIDPDevice.applyTransform(transform, m);
			float[] p = {3, 4};
			m.mapPoints(p);
			assertArrayEquals("transform " + transform, expected[transform], p, 0);
		}
	}
}
