package com.solravia.api.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meteoroid.MidpTestRunner;
import org.meteoroid.core.ActivityHost;
import org.robolectric.Robolectric;

@RunWith(MidpTestRunner.class)
public class RecordStoreTest {
	private Activity activity;

	@Before
	public void host() {
		activity = Robolectric.buildActivity(ActivityHost.class).create().get();
	}

	@Test
	public void recordsLastAcrossCloseAndReopen() {
		RecordStore rs = RecordStore.open("save", true);
		int id = rs.addRecord(new byte[] { 1, 2, 3 }, 0, 3);
		rs.setRecord(id, new byte[] { 0, 4, 5 }, 1, 2);
		int second = rs.addRecord(new byte[] { 0, 0, 6 }, 2, 1);
		rs.close();

		rs = RecordStore.open("save", true);
		assertEquals(2, rs.getNumRecords());
		assertArrayEquals(new byte[] { 4, 5 }, rs.getRecord(id));
		assertArrayEquals(new byte[] { 6 }, rs.getRecord(second));
	}

	@Test(expected = RecordStoreException.class)
	public void setRecordThatCannotBeSavedThrows() {
		RecordStore rs = RecordStore.open("full", true);
		int id = rs.addRecord(new byte[] { 1 }, 0, 1);
		File file = activity.getFileStreamPath("rms_full");
		assertTrue(file.delete() && file.mkdir()); // the store's file can no longer be written
		rs.setRecord(id, new byte[] { 2 }, 0, 1);
	}

	@Test(expected = RecordStoreException.class)
	public void changedFileFailsTheSeal() throws Exception {
		RecordStore rs = RecordStore.open("seal", true);
		rs.addRecord(new byte[] { 1, 2, 3 }, 0, 3);
		rs.close();
		File file = activity.getFileStreamPath("rms_seal");
		byte[] data = Files.readAllBytes(file.toPath());
		data[28] ^= 1; // the first record's first byte
		Files.write(file.toPath(), data);

		RecordStore.open("seal", true);
	}

	@Test
	public void missingIdAndClosedStoreThrow() {
		RecordStore rs = RecordStore.open("ids", true);
		try {
			rs.getRecord(5);
			fail();
		} catch (InvalidRecordIdException expected) {
		}
		rs.close();
		try {
			rs.getNumRecords();
			fail();
		} catch (RecordStoreNotOpenException expected) {
		}
	}
}
