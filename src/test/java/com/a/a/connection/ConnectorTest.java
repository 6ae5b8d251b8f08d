package com.a.a.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.a.a.file.FileConnection;
import com.a.a.file.FileRoots;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meteoroid.MidpTestRunner;
import org.meteoroid.core.DeviceManager;
import org.meteoroid.plugin.device.MIDPDevice;

@RunWith(MidpTestRunner.class)
public class ConnectorTest {

	@Before
	public void device() {
		DeviceManager.device = new MIDPDevice();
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
