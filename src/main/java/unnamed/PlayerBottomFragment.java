/*
 * Shows two pages under the player, video details and a related-songs list, in a ViewPager driven
 * by a TabPageIndicator. newInstance puts the video into the arguments and keeps the mini player
 * view on the instance. onCreateView reads the video back, builds both child fragments and binds
 * them to the pager through PlayerPagerAdapter. The related page fetches only when page 1 is
 * selected. resetData pushes a new video into both existing pages and asks the related page to
 * load at once only when it is the page in view.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;
import com.viewpagerindicator.TabPageIndicator;

public class PlayerBottomFragment extends BaseTitleFragment {
	
	/**
	 * The titles are read from string resources when the fragment object is built. TABS has two
	 * entries, and it fixes both the page count and the titles.
	 */
	private final String INFO = MiscUtils.getStringResource(R.string.tab_info);
	private final String RELATED = MiscUtils.getStringResource(R.string.tab_related);
	private final String MORE = MiscUtils.getStringResource(R.string.tab_more);
	private final String[] TABS = {INFO, RELATED};
	
	/**
	 * Read from the arguments in onCreateView and replaced by resetData, so it always holds the
	 * video shown most recently.
	 */
	public YoutubeVideo _videoInfo;
	VideoDetailFragment _playerBottomInfoTab;
    RelatedSongsFragment _playerBottomRelatedTab;
    /** The pager holding the info and related tabs. */
    ViewPager _pager;
    /**
     * Kept only as an instance field, not in the arguments Bundle.
     */
    private ViewGroup mMiniPlayer;
    
	/**
	 * The video is stored as a Serializable under "VideoInfo", the same key onCreateView reads
	 * back.
	 */
	public static PlayerBottomFragment newInstance(YoutubeVideo videoInfo, ViewGroup miniPlayer) {
		PlayerBottomFragment fragment = new PlayerBottomFragment();
		Bundle args = new Bundle();
		args.putSerializable("VideoInfo", videoInfo);
		fragment.mMiniPlayer = miniPlayer;
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_videoInfo = (YoutubeVideo) getArguments().getSerializable("VideoInfo");
		return createView();
	}
	private View createView() {
		// Inflated with no parent, so the layout root gets no layout params from a container.
		View playerView = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.player_bottom_view, null);
		
		_playerBottomInfoTab = VideoDetailFragment.newInstance(_videoInfo);
        // Type 0 makes this a suggestions page with no user id. It carries the video's offline
        // flag and fetches nothing until loadData is called.
        _playerBottomRelatedTab = RelatedSongsFragment.newInstance(_videoInfo.getId(), 0, "", _videoInfo.isOffline());
        
        // The child fragment manager makes these tab fragments children of this fragment rather
        // than of the activity.
        PlayerPagerAdapter adapter = new PlayerPagerAdapter(getChildFragmentManager(), 
        		_playerBottomInfoTab, _playerBottomRelatedTab);

        ViewPager pager = (ViewPager) playerView.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // A limit of 3 is above the page count of 2, so both pages stay attached once created.
        pager.setOffscreenPageLimit(3);
        TabPageIndicator _indicator = (TabPageIndicator) playerView.findViewById(R.id.indicator);
        _indicator.setViewPager(pager);
        _indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Every page switch is reported to the activity with the new page index.
				MainActivity.getInstance().showAdsWhenChangeTab(position);
				// Page 1 is the related tab. loadData fetches only once per reset because it
				// checks mIsDataLoaded, so switching back and forth does not refetch.
				if (position == 1) {
					_playerBottomRelatedTab.loadData();
				}
			}
        	
        });
        _pager = pager;
        
        return playerView;
	}
	/**
	 * Both tab fields and _pager are set together in createView, so a non-null related tab means
	 * _pager is set too. The related tab reloads now only when page 1 is current; otherwise it
	 * waits for onPageSelected.
	 */
	public void resetData(YoutubeVideo videoInfo) {
		_videoInfo = videoInfo;
		if (_playerBottomInfoTab != null)
			_playerBottomInfoTab.resetData(_videoInfo);
		if (_playerBottomRelatedTab != null)
			_playerBottomRelatedTab.resetData(_videoInfo.getId(), 0, "", _pager.getCurrentItem() == 1);
	}
	/**
     * Adapter that supplies the info and related tabs of the player.
     */
    class PlayerPagerAdapter extends FragmentPagerAdapter {

        VideoDetailFragment _playerBottomInfoTab;
        RelatedSongsFragment _playerBottomRelatedTab;
        
        public PlayerPagerAdapter(FragmentManager fm, VideoDetailFragment playerBottomInfoTab,
        		RelatedSongsFragment playerBottomRelatedTab) {
            super(fm);
            this._playerBottomInfoTab = playerBottomInfoTab;
            this._playerBottomRelatedTab = playerBottomRelatedTab;
        }

        @Override
        public Fragment getItem(int position) {
        	// Returns the instances built in createView, not new fragments. Position 0 is the info
        	// tab and any other position is the related tab.
        	if (position == 0)
        		return _playerBottomInfoTab;
        	return _playerBottomRelatedTab;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	// The modulo keeps the index inside TABS for any position.
        	return TABS[position % TABS.length];
        }

        @Override
        public int getCount() {
            return TABS.length;
        }
    }
}
