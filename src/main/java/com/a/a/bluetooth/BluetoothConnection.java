/*
 * Wraps an Android BluetoothSocket as a duplex connection. Each open method creates one wrapper
 * around the socket's stream on its first call and returns that same wrapper on later calls. Every
 * wrapper overrides close to do nothing, so closing a stream handed to a caller leaves the socket
 * open; only close on the connection releases it. sendPacket writes a one-byte length prefix and
 * then the payload through the same raw output wrapper that openOutputStream returns, so both
 * paths share one stream.
 */
package com.a.a.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * 蓝牙连接。
 */

public final class BluetoothConnection implements MtuTransport {
    protected boolean server;
    protected SocketDataOutput dataOutput;
    protected SocketDataInput dataInput;

    /**
     * Forwards single-byte reads to the socket stream. Bulk reads fall back to InputStream's
     * default loop over read().
     */
    static public final class SocketInputStream extends InputStream {
        InputStream is;

        public SocketInputStream(InputStream stream) {
            is = stream;
        }

        /**
         * Empty, so a caller closing this stream cannot close the socket.
         */
        @Override
        public final void close() {
        }

        @Override
        public final int read() throws IOException {
            return is.read();
        }
    }

    /**
     * Forwards each byte to the socket stream; array writes go through OutputStream's default
     * byte-by-byte loop.
     */
    static public final class SocketOutputStream extends OutputStream {
        OutputStream os;

        public SocketOutputStream(OutputStream stream) {
            os = stream;
        }

        @Override
        public final void close() {
        }

        @Override
        public final void write(int b) throws IOException {
            os.write(b);
        }
    }

    /**
     * A DataOutputStream whose close does nothing, so closing it leaves the socket's stream open.
     */
    static public final class SocketDataOutput extends DataOutputStream {
        public SocketDataOutput(OutputStream out) {
            super(out);
        }

        @Override
        public final void close() {
        }
    }

    static public final class SocketDataInput extends DataInputStream {
        public SocketDataInput(InputStream in) {
            super(in);
        }

        @Override
        public final void close() {
        }
    }

    protected SocketInputStream inputStream;
    protected SocketOutputStream outputStream;

    protected boolean closed = false;

    /**
     * socket
     */
    public BluetoothSocket socket;

    /**
     * The second argument is not used; server is always set to false.
     */
    public BluetoothConnection(BluetoothSocket s, boolean bool) {
        this.socket = s;
        this.server = false;
    }

    /**
     * 打开 dataInputStream 。
     */
    @Override
    public final DataInputStream openDataInputStream() throws IOException {
        // Built once, so every caller shares the same stream object and read position.
        if (dataInput == null) {
            dataInput = new SocketDataInput(socket.getInputStream());
        }
        return dataInput;
    }

    /**
     * 打开 dataOutputStream 。
     */
    @Override
    public final DataOutputStream openDataOutputStream() throws IOException {
        if (dataOutput == null) {
            dataOutput = new SocketDataOutput(socket.getOutputStream());
        }
        return dataOutput;
    }

    /**
     * 打开 inputStream ，读写错误原样抛出。
     */
    @Override
    public final InputStream openInputStream() {
        // Creates the wrapper once, as the other open methods do. This method declares no throws
        // clause, so an IOException from getInputStream is rethrown unchecked through sneakyThrow.
        try {
            if (inputStream == null) {
                inputStream = new SocketInputStream(socket.getInputStream());
            }
            return inputStream;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 打开 outputStream 。
     */
    @Override
    public final OutputStream openOutputStream() throws IOException {
        if (outputStream == null) {
            outputStream = new SocketOutputStream(socket.getOutputStream());
        }
        return outputStream;
    }

    /**
     * Closes the socket, and with it the streams opened on it.
     */
    @Override
    public final void close() {
        // An IOException from closing the socket is ignored.
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    Vector<byte[]> packets = new Vector();
    boolean listening = false;

    @Override
    public final void sendPacket(byte[] p) throws IOException {
        // Creates the shared wrapper if no caller has opened it yet.
        if (outputStream == null) {
            outputStream = new SocketOutputStream(socket.getOutputStream());
        }
        // Frame header is one byte: write(int) keeps only the low 8 bits, so a packet longer than
        // 255 bytes cannot be announced and is refused before anything is written.
        if (p.length > 255) {
            throw new IOException("Packet longer than 255 bytes: " + p.length);
        }
        // Example: a 10-byte packet goes out as 11 bytes, the byte 10 followed by the payload.
        outputStream.write(p.length);
        outputStream.write(p);
        outputStream.flush();
    }

    /**
     * The cast to T is erased at runtime, so the original checked exception is thrown as-is
     * without being declared. The RuntimeException return type only lets callers write throw
     * sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
