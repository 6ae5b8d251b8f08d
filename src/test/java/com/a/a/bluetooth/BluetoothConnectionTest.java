/*
 * Checks BluetoothConnection's framing over a Robolectric shadow socket. Packets go out with a
 * one-byte length in front of them, data streams write raw bytes to the same output, and incoming
 * bytes can be read through both the data and the plain input stream. A second case checks that an
 * oversized packet is refused and that close() closes the socket.
 */
package com.a.a.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.meteoroid.MidpTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

@RunWith(MidpTestRunner.class)
public class BluetoothConnectionTest {

	@Test
	public void packetsAndStreamsGoOverTheSocket() throws Exception {
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
				.createRfcommSocketToServiceRecord(ServiceConfig.serviceUuid);
		ShadowBluetoothSocket shadow = Shadow.extract(socket);
		BluetoothConnection connection = new BluetoothConnection(socket, false);

		connection.sendPacket(new byte[] { 7, 8, 9 });
		connection.openDataOutputStream().writeShort(300);
		connection.openDataOutputStream().flush();
		byte[] sent = new byte[6];
		new DataInputStream(shadow.getOutputStreamSink()).readFully(sent);
		// sendPacket writes the length 3 and then the payload 7, 8, 9. writeShort(300) then adds
		// 0x012C as the bytes 1 and 44, so six bytes reach the sink in call order.
		assertArrayEquals(new byte[] { 3, 7, 8, 9, 1, 44 }, sent);

		// The bytes 0 and 5 read as the short 5, and the plain stream then gets the next byte, 42,
		// so both views share one input.
		shadow.getInputStreamFeeder().write(new byte[] { 0, 5, 42 });
		assertEquals(5, connection.openDataInputStream().readShort());
		assertEquals(42, connection.openInputStream().read());
	}

	@Test
	public void packetTooLongForItsHeaderIsRefusedAndCloseClosesTheSocket() throws Exception {
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
				.createRfcommSocketToServiceRecord(ServiceConfig.serviceUuid);
		BluetoothConnection connection = new BluetoothConnection(socket, false);
		try {
			// 300 does not fit the one-byte length header, so an IOException is expected.
			connection.sendPacket(new byte[300]);
			fail();
		} catch (IOException expected) {
		}
		connection.close();
		try {
			// connect() failing shows that the connection's close() reached the underlying socket.
			socket.connect();
			fail();
		} catch (IOException expected) {
		}
	}
}
