package javax.microedition.media;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

/**
 * Creates players on Android's MediaPlayer. MediaPlayer can't read a stream, so the data goes to a
 * temporary file first.
 */
public final class Manager {

    public static Player createPlayer(InputStream in, String type) throws IOException, MediaException {
        File file = File.createTempFile("player", type.endsWith("midi") ? ".mid" : null);
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            for (int len; (len = in.read(buffer)) != -1;) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
        }
        return new MediaPlayerImpl(file);
    }

    private static final class MediaPlayerImpl implements Player, VolumeControl {
        private final File file;
        private final MediaPlayer mp = new MediaPlayer();
        private int state = UNREALIZED;

        MediaPlayerImpl(File file) {
            this.file = file;
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public void realize() throws MediaException {
            if (state == UNREALIZED) {
                try {
                    mp.setDataSource(file.getPath());
                } catch (Exception e) {
                    throw new MediaException(e.toString());
                }
                state = REALIZED;
            }
        }

        @Override
        public void prefetch() throws MediaException {
            realize();
            if (state == REALIZED) {
                try {
                    mp.prepare();
                } catch (Exception e) {
                    throw new MediaException(e.toString());
                }
                state = PREFETCHED;
            }
        }

        @Override
        public void start() throws MediaException {
            prefetch();
            if (state == PREFETCHED) {
                mp.start();
                state = STARTED;
            }
        }

        @Override
        public void stop() {
            if (state == STARTED) {
                mp.pause();
                state = PREFETCHED;
            }
        }

        @Override
        public void setLoopCount(int count) {
            mp.setLooping(count == -1);
        }

        @Override
        public void deallocate() {
            stop();
            if (state == PREFETCHED) {
                mp.stop();
                state = REALIZED;
            }
        }

        @Override
        public void close() {
            if (state != CLOSED) {
                mp.release();
                file.delete();
                state = CLOSED;
            }
        }

        @Override
        public Control[] getControls() {
            return new Control[] { this };
        }

        @Override
        public int setLevel(int level) {
            mp.setVolume(level / 100f, level / 100f);
            return level;
        }
    }
}
