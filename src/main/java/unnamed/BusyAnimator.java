/*
 * Shows and hides a BusyView overlay inside a caller's ViewGroup. Constructing an instance records
 * it in a static field that getInstance returns, and hands the activity to FileUtils.
 */
package unnamed;

import android.view.ViewGroup;

import com.bravinor.multimedia.MainActivity;
import com.bravinor.multimedia.view.BusyView;

public class BusyAnimator {

	private static BusyAnimator _instance = null;
	private MainActivity _activity = null;

	public BusyAnimator(MainActivity activity) {
		// The most recently constructed instance wins; getInstance returns null until one exists.
		_instance = this;
		_activity = activity;
		FileUtils.setFileManager(activity);
	}

	/**
	 * Show busy animation on screen
	 */
	public BusyView showBusyAnimation(ViewGroup screen, BusyView busyView) {
		if (busyView == null) {
			busyView = new BusyView(_activity);
		}

		// Android refuses to add a view that already has a parent, so the view is detached first.
		ViewGroup parent = (ViewGroup) busyView.getParent();
		if (parent != null)
			parent.removeView(busyView);

		if (busyView != null) {
			if (screen != null)
				screen.addView(busyView);
			busyView.bringToFront();
		}

		// Callers keep the returned view to pass back to hideBusyAnimation.
		return busyView;
	}

	/**
	 * Hide busy animation
	 */
	public void hideBusyAnimation(ViewGroup screen, BusyView busyView) {
		if (busyView != null) {
			try {
				// A null screen throws here; the catch only logs it.
				screen.removeView(busyView);
			} catch (Throwable ex) {
				ErrorReporter.showDebugTrace(ex);
			}
		}
	}

	public static BusyAnimator getInstance() {
		return _instance;
	}
}
