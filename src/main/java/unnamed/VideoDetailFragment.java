/*
 * Shows one video's details and its comments in a ListView created in code and placed inside an
 * inflated container. The description is fetched when the view is created and again on resetData.
 * Comments are fetched only when loadComments is called, one page of 20 at a time, continuing from
 * the page token saved by the previous page. Both requests run on the io scheduler and deliver on
 * the main thread, and each has a flag that makes a second call return while one is in flight. The
 * request callbacks update the adapter that onCreateView creates.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;
import com.bravinor.multimedia.view.BusyView;

import java.util.Vector;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoDetailFragment extends BaseTitleFragment {
    private static final String TAG = LogUtils.makeLogTag(VideoDetailFragment.class);

    public YoutubeVideo _videoInfo;
    ListView _listView;
    VideoInfoAdapter _adapterVideoInfo;
    private String _commentPageToken = "";
    private boolean _isLoadingDescription = false;
    private boolean _isLoadingComments = false;
    private Subscription _descriptionRequest;
    private Subscription _commentsRequest;
    private ViewGroup frameLayoutContainer;
    private BusyView _busyView;

    /**
     * The video travels as a Serializable argument, which onCreateView reads back, so the fragment
     * must be created here for getArguments() to hold it.
     */
    public static VideoDetailFragment newInstance(YoutubeVideo videoInfo) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("VideoInfo", videoInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        _videoInfo = (YoutubeVideo) getArguments().getSerializable("VideoInfo");

        _listView = new ListView(MainActivity.getInstance());
        Vector<YoutubeComment> list = new Vector<>();
        _adapterVideoInfo = new VideoInfoAdapter(list, _videoInfo);
        _listView.setAdapter(_adapterVideoInfo);
        // The list sits inside this container, which is also the parent passed to BusyAnimator.
        frameLayoutContainer = (ViewGroup) inflater.inflate(R.layout.container_view_player, null);
        frameLayoutContainer.addView(_listView);

        loadDescription();

        return frameLayoutContainer;
    }

    /**
     * Reuses the fragment for another video. The comments list and the page token are reset before
     * the description reloads; requests still in flight for the last video are dropped.
     */
    public void resetData(YoutubeVideo videoInfo) {
        _videoInfo = videoInfo;
        _commentPageToken = "";
        if (_descriptionRequest != null)
            _descriptionRequest.unsubscribe();
        if (_commentsRequest != null)
            _commentsRequest.unsubscribe();
        // Unsubscribed requests never reach onCompleted or onError, so the flags are cleared here;
        // otherwise the next loads would return early.
        _isLoadingDescription = false;
        _isLoadingComments = false;

        Vector<YoutubeComment> commentList = new Vector<>();
        // The adapter exists only after onCreateView; before that, only the fields are reset.
        if (_adapterVideoInfo != null) {
            _adapterVideoInfo.setDataSource(commentList, videoInfo);
            _adapterVideoInfo.notifyDataSetChanged();
        }

        loadDescription();
    }

    /**
     * Posted to the UI thread so it can be called from any callback.
     */
    private void hideBusyAnimation() {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BusyAnimator.getInstance().hideBusyAnimation(frameLayoutContainer, _busyView);
            }
        });
    }

    private void showBusyAnimation() {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _busyView = BusyAnimator.getInstance().showBusyAnimation(frameLayoutContainer, _busyView);
            }
        });
    }

    private void loadDescription() {
        // Skips the request while one is in flight; resetData drops that one first.
        if (_isLoadingDescription) {
            return;
        }

        _isLoadingDescription = true;

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(YoutubeVideo.class, new YoutubeJsonAdapters.SingleVideoDeserializer());
        // The video is looked up by id with the developer key from AppHelper.getSignal(). The
        // registered deserializer turns the response into a single YoutubeVideo, which onNext
        // hands to the adapter.
        _descriptionRequest = ApiServiceFactory.createService(YoutubeApi.YoutubeService.class, "https://www.googleapis.com/youtube/v3/", gsonBuilder.create(), true)
                .getYoutubeVideoInfo(_videoInfo.getId(), AppHelper.getSignal().youtubeDeveloperKeyVideo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<YoutubeVideo>() {
                    @Override
                    public void onCompleted() {
                        LogUtils.d(TAG, "getYoutubeVideoInfo onCompleted cache = true");
                        _isLoadingDescription = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG, "getYoutubeVideoInfo onError cache = true");
                        _isLoadingDescription = false;
                    }

                    @Override
                    public void onNext(YoutubeVideo videoInfo) {
                        LogUtils.d(TAG, "getYoutubeVideoInfo onNext cache = true");
                        if (videoInfo != null) {
                            _adapterVideoInfo.setDataSource(videoInfo);
                            _isLoadingDescription = false;
                        }
                    }
                });
    }

    public void loadComments() {
        if (_isLoadingComments) {
            return;
        }
        _isLoadingComments = true;

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(YoutubeCommentPage.class, new YoutubeJsonAdapters.CommentThreadDeserializer());

        // An empty _commentPageToken asks for the first page, and each response replaces it with
        // the token for the next page.
        _commentsRequest = ApiServiceFactory.createService(YoutubeApi.YoutubeService.class, "https://www.googleapis.com/youtube/v3/", gsonBuilder.create(), true)
                .getYoutubeVideoComments(_videoInfo.getId(), _commentPageToken, 20, AppHelper.getSignal().youtubeDeveloperKeyVideo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<YoutubeCommentPage>() {
                    @Override
                    public void onCompleted() {
                        LogUtils.d(TAG, "getYoutubeVideoComments onCompleted cache = true");
                        // Both this and onNext clear the flag and hide the busy view, so either
                        // end of the request leaves the fragment ready for the next page.
                        hideBusyAnimation();
                        _isLoadingComments = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG, "getYoutubeVideoComments onError cache = true");
                        hideBusyAnimation();
                        _isLoadingComments = false;
                    }

                    @Override
                    public void onNext(YoutubeCommentPage dataPageInfo) {
                        LogUtils.d(TAG, "getYoutubeVideoComments onNext cache = true size =", dataPageInfo.getData().size());
                        Vector<YoutubeComment> list = dataPageInfo.getData();
                        _commentPageToken = dataPageInfo.getPageToken();

                        // a trailing null entry marks "load more"; drop the old one before appending
                        if (_adapterVideoInfo.mCommentList.size() > 0 && _adapterVideoInfo.mCommentList.get(_adapterVideoInfo.mCommentList.size() - 1) == null) {
                            _adapterVideoInfo.mCommentList.remove(_adapterVideoInfo.mCommentList.size() - 1);
                        }

                        // A non-empty token means more pages exist, so a null is appended as the
                        // load-more row. For example, a first page of 20 with a token leaves 21
                        // rows. The next page removes that null and adds its own comments, and the
                        // last page, whose token is empty, adds no null.
                        if (!MiscUtils.isNullOrEmpty(_commentPageToken)) {
                            list.add(null);
                        }
                        _adapterVideoInfo.mCommentList.addAll(list);
                        _adapterVideoInfo.notifyDataSetChanged();

                        _isLoadingComments = false;
                        hideBusyAnimation();
                    }
                });
    }
}
