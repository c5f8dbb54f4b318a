/*
 * Returns one SearchChannelTabView held on MainActivity, created on the first call and reused
 * afterwards, so each fragment view shows the same instance. mSearchChannelTabView mirrors the
 * activity's reference.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravinor.multimedia.MainActivity;
import com.bravinor.multimedia.controller.SearchChannelTabView;

public class SearchChannelFragment extends BaseTitleFragment {
	public SearchChannelTabView mSearchChannelTabView;
	public SearchChannelFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (MainActivity.getInstance().mSearchChannelTabView == null) {
			MainActivity.getInstance().mSearchChannelTabView = new SearchChannelTabView(getActivity());
		} else {
			// A View can have only one parent, so the shared view is detached from its last parent
			// before being returned. The cast assumes that parent is a FrameLayout.
			FrameLayout parent = (FrameLayout)MainActivity.getInstance().mSearchChannelTabView.getParent();
			if (parent != null)
				parent.removeView(MainActivity.getInstance().mSearchChannelTabView);
		}
		
		mSearchChannelTabView = MainActivity.getInstance().mSearchChannelTabView;
		return MainActivity.getInstance().mSearchChannelTabView;
	}
	
}
