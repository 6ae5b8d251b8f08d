package com.solravia.api.rms;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.microedition.rms.RecordListener;

/**
 * A simple implementation of J2ME RMS.
 */
public final class RecordStore {

    public static final String LOG_TAG = "RMS";

    public static final int AUTHMODE_PRIVATE = 0;

    public static final int AUTHMODE_ANY = 1;

    /**
     * The prefix string of the record store name.
     */
    private static final String PREFIX = "rms_";

    /**
     * The name of this {@code RecordStore}.
     */
    private String name;

    /**
     * The listeners who listen for the changes of this {@code RecordStore}.
     */
    private HashSet<RecordListener> listeners = new HashSet<RecordListener>();

    /**
     * The version of this {@code RecordStore}, increased by 1 each time it
     * is written.
     */
    private int version;

    /**
     * The time stamp read from the stored data.
     */
    private long timestamp;

    /**
     * The last record id of this {@code RecordStore}.
     */
    private int lastRecordId;

    /**
     * The size, in bytes, of the data that is stored in this record store.
     */
    private int totalSize;

    /**
     * Whether this {@code RecordStore} has been opened.
     */
    private boolean opened;

    private HashMap<Integer, byte[]> records = new HashMap<Integer, byte[]>();

    /**
     * New a {@code RecodeStore} instance by name.
     * 
     * @param name The name of record store
     */
    private RecordStore(String name) {
        this.name = name;
    }

    /**
     * Opens a record store, creating it if it doesn't exist yet.
     * 
     * @param recordStoreName The name of record store
     * @param createIfNecessary Not used; a missing record store is always
     *            created.
     * @throws RecordStoreException if the stored data can't be read or the
     *             new record store can't be saved.
     */
    public static RecordStore open(String recordStoreName, boolean createIfNecessary) {
        RecordStore rs = new RecordStore(recordStoreName);
        if (org.meteoroid.core.StorageManager.exists(PREFIX + recordStoreName)) {
            try {
                DataInputStream dis = new DataInputStream(org.meteoroid.core.StorageManager.openInput(PREFIX + recordStoreName));
                try {
                    rs.readFrom(dis);
                } finally {
                    dis.close();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                throw new RecordStoreException();
            }
        } else {
            try {
                rs.save();
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                throw new RecordStoreException();
            }
        }
        rs.opened = true;
        return rs;
    }

    private static String digest(byte[] data, String tag) {

        try {
            MessageDigest md = MessageDigest.getInstance(tag.toUpperCase());
            md.reset();
            md.update(data);
            byte[] bs = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int p = 0; p < bs.length; p++) {
                String s = Integer.toHexString(0xFF & bs[p]);
                if (s.length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & bs[p]));
                } else {
                    sb.append(Integer.toHexString(0xFF & bs[p]));
                }
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Update the total size of {@code Record} which are stored in this
     * {@code RecordStore}.
     */
    private void updateSize() {
        totalSize = 0;
        for (byte[] bs : records.values()) {
            totalSize += bs.length;
        }
    }

    private synchronized void reloadIfNewer() {
        String fileName = PREFIX + name;
        if (org.meteoroid.core.StorageManager.exists(fileName)) {
            try {
                DataInputStream dis = new DataInputStream(org.meteoroid.core.StorageManager.openInput(fileName));
                int saved = dis.readInt();
                dis.close();
                if (saved > version) {
                    dis = new DataInputStream(org.meteoroid.core.StorageManager.openInput(fileName));
                    readFrom(dis);
                    dis.close();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }
    }
    
    private synchronized void save() throws IOException {
        DataOutputStream dos = new DataOutputStream(org.meteoroid.core.StorageManager.openOutput(PREFIX + name));
        writeTo(dos);
        dos.flush();
        dos.close();
        updateSize();
    }

    private synchronized void writeTo(DataOutputStream dos) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataout = new DataOutputStream(out);
        version++;
        dataout.writeInt(version);
        dataout.writeLong(System.currentTimeMillis());
        dataout.writeInt(lastRecordId);
        dataout.writeInt(records.size());
        for (Map.Entry<Integer, byte[]> e : records.entrySet()) {
            dataout.writeInt(e.getKey());
            byte[] data = e.getValue();
            dataout.writeInt(data.length);
            dataout.write(data);
        }
        out.flush();
        byte[] allData = out.toByteArray();
        String sign = digest(allData, "MD5");
        dos.write(allData);
        dos.writeUTF(sign);
        dos.flush();
    }

    private boolean isOpen() {
        if (!opened) {
            Log.e(LOG_TAG, "RecordStoreNotOpenException");
            throw new RecordStoreNotOpenException();
        }
        return opened;
    }

    private synchronized void readFrom(DataInputStream dis) throws IOException {
        dis = new DataInputStream(dis);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int len; (len = dis.read(buffer)) != -1;) {
            out.write(buffer, 0, len);
        }
        byte[] allData = out.toByteArray();
        ByteArrayInputStream in = new ByteArrayInputStream(allData);
        DataInputStream datain = new DataInputStream(in);
        version = datain.readInt();
        timestamp = datain.readLong();
        lastRecordId = datain.readInt();
        int size = datain.readInt();
        for (int i = 0; i < size; i++) {
            int id = datain.readInt();
            byte[] data = new byte[datain.readInt()];
            datain.read(data);
            records.put(id, data);
        }
        try {
            String sign = datain.readUTF();
            datain.close();
            byte[] data = new byte[allData.length - sign.getBytes().length - 2];
            System.arraycopy(allData, 0, data, 0, data.length);
            if (sign.equals(digest(data, "MD5"))) {
            } else {
                Log.w(LOG_TAG, "Verify sign fail:" + sign);
                throw new IllegalArgumentException("Invalid sign. The file has been modified.");
            }
        } catch (IOException e) {
            // No sign stored: the data is accepted unchecked.
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        updateSize();
    }

    /**
     * Sets the data in the given record in this record store.
     * 
     * @param recordId The ID of the record to use in this record store.
     * @param data The new data to be stored in this record.
     * @param offset The index into the buffer of the first byte to store.
     * @param numBytes The number of bytes to be read from the buffer.
     * @throws RecordStoreNotOpenException if this record store is not open.
     * @throws InvalidRecordIdException if the record doesn't exist.
     * @throws RecordStoreException if the record store can't be saved.
     */
    public void setRecord(int recordId, byte[] data, int offset, int numBytes) {
        isOpen();
        String tag = "setRecord:" + recordId + " data:" + data.length;
        if (!records.containsKey(recordId)) {
            throw new InvalidRecordIdException();
        }
        records.remove(recordId);
        byte[] recordData = new byte[numBytes];
        System.arraycopy(data, offset, recordData, 0, numBytes);
        records.put(recordId, recordData);
        try {
            save();
        } catch (Exception e) {
            throw new RecordStoreException();
        }
        for (RecordListener l : listeners) {
        }
    }

    /**
     * Returns the data stored in the given record.
     * 
     * @param recordId The ID of the record to use in this record store.
     * @return The data in the given record.
     * @throws RecordStoreNotOpenException if this record store is not open.
     * @throws InvalidRecordIdException if the record doesn't exist.
     */
    public byte[] getRecord(int recordId) throws InvalidRecordIdException {
        isOpen();

        reloadIfNewer();

        if (!records.containsKey(recordId)) {
            throw new InvalidRecordIdException("recordId=" + recordId);
        }
        return records.get(recordId);
    }

    /**
     * Closes this {@code RecordStore} immediately. This releases the allocated
     * resource for this {@code RecordStore}.
     */
    public void close() {
        isOpen();

        reloadIfNewer();

        listeners.clear();
        listeners = null;

        records.clear();
        records = null;

        opened = false;

        name = null;

        System.gc();
    }

    /**
     * Returns the number of records currently in this {@code RecordStore} .
     * 
     * @return The number of records currently in this {@code RecordStore}.
     * @throws RecordStoreNotOpenException if this record store is not open.
     */
    public int getNumRecords() {
        isOpen();

        reloadIfNewer();

        return records.size();
    }

    /**
     * Adds the given data as a new record in this record store.
     * 
     * @param data The new data to be stored.
     * @param offset The index into the buffer of the first byte to store.
     * @param numBytes The number of bytes to be read from the buffer.
     * @return The recordId for the new record.
     * @throws RecordStoreException if the record store can't be saved.
     */
    public int addRecord(byte[] data, int offset, int numBytes) {
        isOpen();

        lastRecordId++;

        byte[] recordData = new byte[numBytes];
        if (numBytes != 0) {
            System.arraycopy(data, offset, recordData, 0, numBytes);
        }

        records.put(lastRecordId, recordData);
        try {
            save();
        } catch (Exception e) {
            throw new RecordStoreException();
        }

        for (RecordListener l : listeners) {
        }
        return lastRecordId;
    }

}
