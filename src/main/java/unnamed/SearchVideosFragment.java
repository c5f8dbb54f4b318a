/*
 * Returns one SearchVideosTabView held on MainActivity, created on the first call and reused
 * afterwards, so each fragment view shows the same instance. mSearchVideosTabView mirrors the
 * activity's reference.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravinor.multimedia.MainActivity;
import com.bravinor.multimedia.controller.SearchVideosTabView;

public class SearchVideosFragment extends BaseTitleFragment {
	public SearchVideosTabView mSearchVideosTabView;
	
	public SearchVideosFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (MainActivity.getInstance().mSearchVideosTabView == null) {
			MainActivity.getInstance().mSearchVideosTabView = new SearchVideosTabView(getActivity());
		} else {
			// A View can have only one parent, so the shared view is detached from its previous
			// parent before being returned. The cast assumes that parent is a FrameLayout.
			FrameLayout parent = (FrameLayout)MainActivity.getInstance().mSearchVideosTabView.getParent();
			if (parent != null)
				parent.removeView(MainActivity.getInstance().mSearchVideosTabView);
		}
		
		mSearchVideosTabView = MainActivity.getInstance().mSearchVideosTabView;
		return MainActivity.getInstance().mSearchVideosTabView;
	}
}
