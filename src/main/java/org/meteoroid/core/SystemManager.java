package org.meteoroid.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * The running Activity and the UI-thread Handler, for code that builds or changes Views.
 */
public final class SystemManager {

	public static Activity getActivity() {
		return ActivityHost.getActivity();
	}

	public static Handler getHandler() {
		return ActivityHost.getHandler();
	}

	public static InputMethodManager getInputMethodManager() {
		return (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static InputStream openAsset(String path) throws IOException {
		return getActivity().getAssets().open(path);
	}
}
