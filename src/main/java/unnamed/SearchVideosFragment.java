package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravinor.multimedia.MainActivity;
import com.bravinor.multimedia.controller.SearchVideosTabView;

public class SearchVideosFragment extends BaseTitleFragment {
	public SearchVideosTabView mSearchTracksTabView;
	
	public SearchVideosFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The tab view lives on the activity and is reused across fragment instances, keeping its
		// search state.
		if (MainActivity.getInstance().mSearchTracksTabView == null) {
			MainActivity.getInstance().mSearchTracksTabView = new SearchVideosTabView(getActivity());
		} else {
			// Detached from its previous parent first; returning a view that still has a parent
			// would throw when it is attached.
			FrameLayout parend = (FrameLayout)MainActivity.getInstance().mSearchTracksTabView.getParent();
			if (parend != null)
				parend.removeView(MainActivity.getInstance().mSearchTracksTabView);
		}
		
		mSearchTracksTabView = MainActivity.getInstance().mSearchTracksTabView;
		return MainActivity.getInstance().mSearchTracksTabView;
	}
}
