/*
 * Fragment base that keeps a title and pushes it to the main activity's title bar, re-applying it
 * through resetTitle; creating its view switches the home icon off.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bravinor.multimedia.MainActivity;

public class BaseTitleFragment extends Fragment {

	public String mTitle;
	public String mId;

	public void setTitle(String title) {
		try {
			mTitle = title;
			// Null or empty titles are stored but not shown, and any failure reaching the activity
			// is swallowed.
			if (!MiscUtils.isNullOrEmpty(mTitle))
				MainActivity.getInstance().setTitle(mTitle);
		} catch (Throwable ignored) {
		}
	}

	@Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		// update home icon
		MainActivity.getInstance().updateHomeIcon(false);
	}

	public void resetTitle() {
		try {
			if (!MiscUtils.isNullOrEmpty(mTitle))
				MainActivity.getInstance().setTitle(mTitle);
		} catch (Throwable ignored) {
		}
	}
}
