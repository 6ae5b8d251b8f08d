package org.meteoroid.plugin.device;

import com.a.a.file.FileConnection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The connection that {@code MIDPDevice.openConnection} gives for {@code file://<path>}.
 */
final class LocalFileConnection implements FileConnection {
    private final File file;

    LocalFileConnection(String path) {
        this.file = new File(path);
    }

    @Override
    public OutputStream openOutputStream() throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public void create() throws IOException {
        file.createNewFile();
    }

    @Override
    public void close() {
    }
}
