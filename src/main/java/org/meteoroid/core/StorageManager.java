package org.meteoroid.core;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's private files, by name.
 */
public final class StorageManager {

    public static boolean exists(String name) {
        return SystemManager.getActivity().getFileStreamPath(name).exists();
    }

    public static InputStream openInput(String name) throws IOException {
        return SystemManager.getActivity().openFileInput(name);
    }

    /**
     * Overwrites the file.
     */
    public static OutputStream openOutput(String name) throws IOException {
        return SystemManager.getActivity().openFileOutput(name, Context.MODE_PRIVATE);
    }
}
