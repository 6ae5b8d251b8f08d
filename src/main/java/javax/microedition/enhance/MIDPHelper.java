package javax.microedition.enhance;

import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * Opens the MIDlet's jar resources ("/name") through the host, which keeps them as assets under
 * abresource/.
 */
public final class MIDPHelper {

	/** The resource, or null when there is none. */
	public static InputStream openResource(String name) {
		return MIDlet.host.openResource(name);
	}

	public static InputStream U(String name) {
		return openResource(name);
	}
}
