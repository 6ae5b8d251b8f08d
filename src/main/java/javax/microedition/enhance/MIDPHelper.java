package javax.microedition.enhance;

import java.io.IOException;
import java.io.InputStream;

import org.meteoroid.core.SystemManager;

/**
 * Opens the MIDlet's jar resources ("/name"), which the app keeps as assets under abresource/.
 */
public final class MIDPHelper {

	/** The resource, or null when there is none. */
	public static InputStream openResource(String name) {
		try {
			return SystemManager.openAsset("abresource/" + (name.startsWith("/") ? name.substring(1) : name));
		} catch (IOException e) {
			return null;
		}
	}
}
