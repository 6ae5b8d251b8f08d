package org.meteoroid.core;

import android.app.AlertDialog;
import android.view.View;

/**
 * Puts the current screen's View on the Activity, on the UI thread, and keeps it for back handling
 * and for the Activity's pause and resume. Alerts are shown as dialogs.
 */
public final class ViewManager {

	public interface ManagedView {
		View getView();

		void onShown();

		void onHide();

		boolean onBack();
	}

	private static ManagedView current;
	private static AlertDialog dialog;

	public static ManagedView getCurrent() {
		return current;
	}

	/**
	 * Hides the old view, shows v and posts 23041 so that Display makes v current.
	 */
	public static void show(final ManagedView v) {
		if (current != null && current != v) {
			current.onHide();
		}
		switchTo(v);
		v.onShown();
		MessageDispatcher.post(23041, v);
	}

	/**
	 * Makes v the view on screen; the callbacks are left to the caller.
	 */
	public static void switchTo(final ManagedView v) {
		current = v;
		SystemManager.getHandler().post(new Runnable() {
			public void run() {
				View view = v.getView();
				if (view == null) {
					return;
				}
				if (view.getParent() == null) {
					SystemManager.getActivity().setContentView(view);
				}
				view.requestFocus();
			}
		});
	}

	public static boolean onBack() {
		return current != null && current.onBack();
	}

	public static void showDialog(final String title, Object icon, final View content, final boolean cancelable, Object listener) {
		SystemManager.getHandler().post(new Runnable() {
			public void run() {
				dismiss();
				dialog = new AlertDialog.Builder(SystemManager.getActivity()).setTitle(title).setView(content)
						.setCancelable(cancelable).show();
			}
		});
	}

	public static void dismissDialogAfter(int ms) {
		SystemManager.getHandler().postDelayed(new Runnable() {
			public void run() {
				dismiss();
			}
		}, ms);
	}

	public static void dismissDialog() {
		SystemManager.getHandler().post(new Runnable() {
			public void run() {
				dismiss();
			}
		});
	}

	private static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
