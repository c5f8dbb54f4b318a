/*
 * Supplies the playlists tab view, kept in MainActivity and reused across fragment instances.
 * onCreateView makes it on first use; otherwise it detaches it from its previous FrameLayout
 * parent, since a view can have only one parent. It then stores it in
 * mSearchYoutubePlaylistsTabView, the field SearchFragment checks and searches through.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravinor.multimedia.MainActivity;
import com.bravinor.multimedia.controller.SearchYoutubePlaylistsTabView;

public class SearchPlaylistsTabFragment extends BaseTitleFragment {

    public SearchYoutubePlaylistsTabView mSearchYoutubePlaylistsTabView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (MainActivity.getInstance().mSearchYoutubePlaylistsTabView == null) {
            MainActivity.getInstance().mSearchYoutubePlaylistsTabView = new SearchYoutubePlaylistsTabView(getActivity());
        } else {
            // The cast requires the previous parent to be a FrameLayout; a null parent means
            // nothing to detach.
            FrameLayout parent = (FrameLayout) MainActivity.getInstance().mSearchYoutubePlaylistsTabView.getParent();
            if (parent != null) {
                parent.removeView(MainActivity.getInstance().mSearchYoutubePlaylistsTabView);
            }
        }
        mSearchYoutubePlaylistsTabView = MainActivity.getInstance().mSearchYoutubePlaylistsTabView;
        return MainActivity.getInstance().mSearchYoutubePlaylistsTabView;
    }

}
