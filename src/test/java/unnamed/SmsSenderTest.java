package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.meteoroid.MidpTestRunner;
import org.meteoroid.core.DeviceManager;
import org.meteoroid.plugin.device.MIDPDevice;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(MidpTestRunner.class)
public class SmsSenderTest {

	@Test
	public void sendSmsSendsTheTextToTheNumber() {
		DeviceManager.device = new MIDPDevice();
		assertTrue(SmsSender.sendSms("hello", "5550100"));
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550100", sent.getDestinationAddress());
		assertEquals("hello", sent.getText());
	}
}
