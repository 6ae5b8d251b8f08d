package com.a.a.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.a.a.file.FileConnection;
import com.a.a.file.FileRoots;
import com.solravia.api.messaging.MessageConnection;
import com.solravia.api.messaging.TextMessage;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meteoroid.MidpTestRunner;
import org.meteoroid.core.DeviceManager;
import org.meteoroid.plugin.device.MIDPDevice;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(MidpTestRunner.class)
public class ConnectorTest {

	@Before
	public void device() {
		DeviceManager.device = new MIDPDevice();
	}

	@Test
	public void smsUrlSendsTheTextToItsNumber() throws Exception {
		MessageConnection connection = (MessageConnection) Connector.openReadWrite("sms://5550100");
		TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
		message.setPayloadText("hello");
		connection.send(message);
		connection.close();
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550100", sent.getDestinationAddress());
		assertEquals("hello", sent.getText());
	}

	@Test
	public void fileUrlCreatesAndWritesThatFile() throws Exception {
		File file = new File(Files.createTempDirectory("fc").toFile(), "save.dat");
		FileConnection connection = (FileConnection) Connector.openReadWrite("file://" + file.getPath());
		assertFalse(connection.exists());
		connection.create();
		assertTrue(connection.exists());
		OutputStream out = connection.openOutputStream();
		out.write(new byte[] { 1, 2 });
		out.close();
		assertEquals(2, file.length());
	}

	@Test
	public void fileRootsListTheFileSystemRoot() {
		assertEquals(File.separator, FileRoots.listRoots().nextElement());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownSchemeFails() {
		Connector.openReadWrite("socket://host:80");
	}
}
