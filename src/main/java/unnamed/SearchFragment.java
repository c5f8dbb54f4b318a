/*
 * Runs the search screen: a search box taken from the activity's menu and three pager tabs for
 * videos, playlists and channels, each backed by a tab view. A submitted query goes into
 * MainActivity.mSearchQuery after the tabs' mIsSearched flags are reset, and doSearch runs it on
 * the visible tab unless that tab's flag shows it already ran; page events call doSearch again for
 * the tab that comes into view. Typing downloads up to five suggestions, which are put in a
 * MatrixCursor for the search view. The query and current tab index live in MainActivity, so a
 * rebuilt view restores them.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;
import com.viewpagerindicator.TabPageIndicator;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;

public class SearchFragment extends BaseTitleFragment {
    /**
     * Titles come from string resources; the TABS order matches pager positions 0, 1 and 2 used by
     * getItem and doSearch.
     */
    private final String VIDEOS = MiscUtils.getStringResource(R.string.tab_videos);
    private final String PLAYLISTS = MiscUtils.getStringResource(R.string.tab_playlists);
    private final String CHANNELS = MiscUtils.getStringResource(R.string.tab_channels);

    private final String[] TABS = {VIDEOS, PLAYLISTS, CHANNELS};
    public List<Fragment> listFragments;
    /**
     * Rows of the current suggestions; rebuilt on each suggestion reply and used to bound-check
     * onSuggestionSelect.
     */
    MatrixCursor mSearchCursor;
    MenuItem mSearchMenuItem;
    ViewPager _pager;
    /**
     * Suggestion texts in the same order as the cursor rows, so a clicked position maps straight
     * to its text.
     */
    String[] _suggestions;
    /**
     * The latest suggestion download; each keystroke cancels it before starting another.
     */
    HttpDownloader _suggestionDownloader;
    private SearchView mSearchView;
    private boolean _isTracksSearched;
    private SearchVideosFragment _searchVideosTab;
    private SearchPlaylistsTabFragment _searchYoutubePlaylistsTab;
    private SearchChannelFragment _searchChannelTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (MainActivity.getInstance().mMenu != null) {
            mSearchMenuItem = MainActivity.getInstance().mMenu.findItem(R.id.menu_search);
        }
        // The search view is read from mMenu without a null check, so the options menu must exist
        // before this view is created.
        mSearchView =
                (SearchView) MainActivity.getInstance().mMenu.findItem(R.id.menu_search).getActionView();

        // Must run after mSearchView is set, as it attaches the listeners to it.
        initSearch();
        return createView();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        MainActivity.getInstance().setHomeIconForSearch(false);
    }

    private View createView() {
        View view = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.search_view, null);

        // Set up tabs

        // Made once: when the view is made again (back from a playlist), the pager takes the tabs
        // the child fragment manager still holds, and doSearch reads these.
        if (_searchVideosTab == null) {
            _searchVideosTab = new SearchVideosFragment();
            _searchYoutubePlaylistsTab = new SearchPlaylistsTabFragment();
            _searchChannelTab = new SearchChannelFragment();
        }
        SearchPagerAdapter pagerAdapter =
                new SearchPagerAdapter(getChildFragmentManager(), _searchVideosTab, _searchYoutubePlaylistsTab, _searchChannelTab);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // A limit of 4 with only three tabs keeps every tab page alive, so a tab's view is not
        // destroyed when it scrolls off screen.
        pager.setOffscreenPageLimit(4);
        TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        // Set on the indicator, not the pager, because setViewPager makes the indicator the
        // pager's own page listener.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                doSearch();

                // Reads _pager, which is assigned only after this listener is attached, so
                // callbacks must not arrive before _pager = pager below.
                MainActivity.getInstance().mSearchCurrentTabIndex = _pager.getCurrentItem();
            }

            // Fires many times during a swipe; the mIsSearched flags in doSearch keep these
            // repeats from searching again.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                doSearch();

                MainActivity.getInstance().mSearchCurrentTabIndex = _pager.getCurrentItem();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        _pager = pager;
        // Restores the tab saved in MainActivity; index 0 needs no call as it is the pager's
        // default.
        if (MainActivity.getInstance().mSearchCurrentTabIndex > 0) {
            pager.setCurrentItem(MainActivity.getInstance().mSearchCurrentTabIndex);
        }

        return view;
    }

    private void initSearch() {
        SearchManager searchManager = (SearchManager) MainActivity.getInstance().getSystemService(Context.SEARCH_SERVICE);
        if (MiscUtils.isNullOrEmpty(MainActivity.getInstance().mSearchQuery)) {
            setTitle(MiscUtils.getStringResource(R.string.title_search));
        } else {
            setTitle(MainActivity.getInstance().mSearchQuery);
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            @SuppressLint("NewApi")
            public boolean onQueryTextSubmit(String query) {
                // Empty queries return false and leave the view to handle them; resetSearch must
                // come before the query is stored, because it clears mSearchQuery.
                boolean result = false;
                if (!MiscUtils.isNullOrEmpty(query)) {
                    resetSearch();
                    MainActivity.getInstance().mSearchQuery = query;
                    doSearch();
                    mSearchMenuItem.collapseActionView();
                    setTitle(query);
                    result = true;
                }
                return result;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every text change, including clearing the box, starts a suggestion download.
                searchSuggestions(query);
                return true;
            }

        });

        mSearchView.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reopening the box refills it with the stored query without submitting it.
                if (!MiscUtils.isNullOrEmpty(MainActivity.getInstance().mSearchQuery)) {
                    mSearchView.setQuery(MainActivity.getInstance().mSearchQuery, false);
                }
            }
        });

        mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                // Only positions within the cursor's rows report the selection as handled.
                return (position < 0 || position >= mSearchCursor.getCount()) ? false : true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                boolean result = true;
                try {
                    // Setting the query with submit true goes through onQueryTextSubmit; a
                    // position outside _suggestions, or no suggestions yet, is caught and returns
                    // false.
                    String suggestion = _suggestions[position];
                    mSearchView.setQuery(suggestion, true);
                } catch (Throwable e) {
                    ErrorReporter.showDebugTrace(e);
                    result = false;
                }

                return result;
            }
        });

    }

    /**
     * Returns early until all three tab fragments have set their tab views; it also clears the
     * stored query, so callers store the new one afterwards.
     */
    private void resetSearch() {
        if (_searchVideosTab.mSearchVideosTabView == null || _searchYoutubePlaylistsTab.mSearchYoutubePlaylistsTabView == null || _searchChannelTab.mSearchChannelTabView == null) {
            return;
        }
        _searchVideosTab.mSearchVideosTabView.mIsSearched = false;
        _searchYoutubePlaylistsTab.mSearchYoutubePlaylistsTabView.mIsSearched = false;
        _searchChannelTab.mSearchChannelTabView.mIsSearched = false;
        MainActivity.getInstance().mSearchQuery = "";
    }

    /**
     * Runs only on the current tab and only if its flag is unset, setting the flag before search;
     * a query submitted before every tab view exists is stored and can run on a later page event.
     */
    private void doSearch() {
        if (_searchVideosTab.mSearchVideosTabView == null || _searchYoutubePlaylistsTab.mSearchYoutubePlaylistsTabView == null || _searchChannelTab.mSearchChannelTabView == null) {
            return;
        }
        int position = _pager.getCurrentItem();
        if (position == 0) {
            // The videos tab is checked and searched through MainActivity.mSearchVideosTabView,
            // not _searchVideosTab's own field used in the guard above.
            if (!MainActivity.getInstance().mSearchVideosTabView.mIsSearched) {
                MainActivity.getInstance().mSearchVideosTabView.mIsSearched = true;
                MainActivity.getInstance().mSearchVideosTabView.search(MainActivity.getInstance().mSearchQuery);
            }
        } else if (position == 1) {

            if (!_searchYoutubePlaylistsTab.mSearchYoutubePlaylistsTabView.mIsSearched) {
                _searchYoutubePlaylistsTab.mSearchYoutubePlaylistsTabView.mIsSearched = true;
                _searchYoutubePlaylistsTab.mSearchYoutubePlaylistsTabView.search(MainActivity.getInstance().mSearchQuery);
            }
        }
        else if (position == 2) {
            if (!_searchChannelTab.mSearchChannelTabView.mIsSearched) {
                _searchChannelTab.mSearchChannelTabView.mIsSearched = true;
                _searchChannelTab.mSearchChannelTabView.search(MainActivity.getInstance().mSearchQuery);
            }
        }

    }

    /**
     * Builds the request from the youtubeSuggestQuery template with the URL-encoded text, passes
     * it through buildUrlNoCache and starts the download with this listener.
     */
    void searchSuggestions(final String query) {
        DownloadListener listener = new DownloadListener() {

            @Override
            public void onEvent(Object sender, final int evt, final int length, final Object data) {
                // Handled on the UI thread because the result replaces the search view's adapter.
                MainActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // event 3 delivers the downloaded bytes in data with their length
                        if (evt == 3) {
                            try {
                                // Decodes only the first length bytes, with the platform default
                                // charset.
                                String reply = new String((byte[]) data, 0, length);

                                // The reply is JSON wrapped in a call; the text between the first
                                // '(' and the last character is kept, e.g.
                                // f(["q",[["abc",0],["abd",0]]]) gives an array whose element 1
                                // yields "abc" and "abd".
                                String json = reply.substring(reply.indexOf('(') + 1, reply.length() - 1);
                                JSONArray jsonArray = new JSONArray(json);
                                if (jsonArray.length() > 1) {
                                    JSONArray array = (JSONArray) (jsonArray.get(1));
                                    // At most five suggestions are kept; element 0 of each inner
                                    // array is the text, with quote marks stripped.
                                    int suggestionCount = array.length() < 5 ? array.length() : 5;
                                    String[] suggestions = new String[suggestionCount];
                                    for (int i = 0; i < suggestionCount; i++) {
                                        suggestions[i] = ((JSONArray) array.get(i)).get(0).toString().replace("\"", "");
                                    }
                                    // _suggestions is replaced before the cursor is rebuilt from
                                    // it, keeping both in the same order.
                                    _suggestions = suggestions;
                                    setSuggestionForSearchView();

                                }
                            } catch (Throwable e) {
                                ErrorReporter.showDebugTrace(e);
                            }
                        }
                        if (NetworkUtils.checkEventNetwork(evt)) {
                        }
                    }
                });

            }
        };

        String url = MiscUtils.buildUrlNoCache(String.format(AppHelper.getSignal().youtubeSuggestQuery, URLEncoder.encode(query)));
        // Cancels the previous download so only the newest text is fetched.
        if (_suggestionDownloader != null) {
            _suggestionDownloader.cancel();
        }
        _suggestionDownloader = MiscUtils.download(listener, url);
    }

    /**
     * Closes and drops the suggestion cursor; any error is reported and swallowed.
     */
    void closeSearchCursor() {
        try {
            if (mSearchCursor != null) {
                mSearchCursor.close();
                mSearchCursor = null;
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
    }

    /**
     * Same steps as closeSearchCursor.
     */
    void closeSearchDB() {
        try {
            if (mSearchCursor != null) {
                mSearchCursor.close();
                mSearchCursor = null;
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
    }

    /**
     * Builds a fresh cursor with the _id column that CursorAdapter needs, numbering rows from 0,
     * and binds its text column to row_suggestion in each suggestion row.
     */
    void setSuggestionForSearchView() {
        String[] columnNames = { "_id", "text" };
        mSearchCursor = new MatrixCursor(columnNames);
        int i = 0;
        String[] row = new String[2];

        for (String sug : this._suggestions) {
            row[0] = Integer.toString(i);
            row[1] = sug;
            mSearchCursor.addRow(row);
            i++;
        }

        String[] from = new String[] { "text" };
        int[] to = new int[] { R.id.row_suggestion };

        final SimpleCursorAdapter sca =
                new SimpleCursorAdapter(MainActivity.getInstance(), R.layout.row_search_suggestion, mSearchCursor, from, to);

        mSearchView.setSuggestionsAdapter(sca);

    }

    /**
     * Serves the three tab fragments handed in; getItem maps every position above 1 to the channel
     * tab.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {
        SearchVideosFragment _searchVideosTab;
        SearchPlaylistsTabFragment _searchYoutubePlaylistsTab;
        SearchChannelFragment _searchChannelTab;

        public SearchPagerAdapter(FragmentManager fm, SearchVideosFragment videosTab, SearchPlaylistsTabFragment playlistsTab, SearchChannelFragment channelTab) {
            super(fm);
            _searchVideosTab = videosTab;
            _searchYoutubePlaylistsTab = playlistsTab;
            _searchChannelTab = channelTab;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? _searchVideosTab : position == 1 ? _searchYoutubePlaylistsTab : _searchChannelTab;

        }

        @Override
        public CharSequence getPageTitle(int position) {

            // position % 3 keeps any index inside TABS; e.g. 4 maps to PLAYLISTS.
            return TABS[position % TABS.length];
        }

        @Override
        public int getCount() {
            return TABS.length;
        }

    }

}
