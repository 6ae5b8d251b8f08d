package javax.microedition.midlet;

import java.io.InputStream;

/**
 * A MIDlet: i() starts it, j() destroys it (both called by the host), ch() ends the app and
 * Y(url) opens a URL. Its properties are the app's settings.
 * Only java.* types are named here and in the other javax.* classes: Robolectric loads javax.*
 * outside its sandbox, so they reach Android through the Host that the Activity sets.
 */
public abstract class MIDlet {

	/** What the app's host does for MIDlets. */
	public interface Host {
		/** The app property key, or null when the settings have none. */
		String getAppProperty(String key);

		/** A jar resource ("/name"), or null when there is none. */
		InputStream openResource(String name);

		void platformRequest(String url);

		void finish();
	}

	public static Host host;

	public abstract void i();

	public abstract void j();

	public final void ch() {
		host.finish();
	}

	public final boolean Y(String url) {
		host.platformRequest(url);
		return false;
	}

	public final String getAppProperty(String key) {
		return X(key);
	}

	public static String X(String key) {
		return host.getAppProperty(key);
	}
}
