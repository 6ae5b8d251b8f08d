package javax.microedition.midlet;

import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.meteoroid.core.ActivityHost;

import xzrjzhxsgz.cb.R;

/**
 * A MIDlet: startApp() starts it, destroyApp() destroys it (both called by ActivityHost), notifyDestroyed()
 * ends the app and platformRequest(url) opens a URL. Its properties come from the app's settings file, res/raw/app.properties.
 */
public abstract class MIDlet {
	private static Properties properties;

	public abstract void startApp();

	public abstract void destroyApp();

	public final void notifyDestroyed() {
		ActivityHost.getActivity().finish();
	}

	public final boolean platformRequest(String url) {
		ActivityHost.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return false;
	}

	public final String getAppProperty(String key) {
		return appProperty(key);
	}

	/** The app property key, or null when the settings file has none. */
	public static synchronized String appProperty(String key) {
		if (properties == null) {
			properties = new Properties();
			try (InputStream in = ActivityHost.getActivity().getResources().openRawResource(R.raw.app)) {
				properties.load(in);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return properties.getProperty(key);
	}
}
