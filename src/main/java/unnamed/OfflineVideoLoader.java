/*
 * Finds the local .mp4 file of a downloaded video and hands its path to the player view.
 * loadVideoOffline records the target in mLoadingVideo and, when allowed, runs
 * _taskProcessVideoOffline. That method checks the download record, picks the directory that holds
 * the file, and stores the path and quality on the view and the video. It then signals success, or
 * reports failure and moves the player to the next item. setUrlVideoOffline sets mLoadingVideo and
 * runs getUrlVideoOffline, which does the same path lookup but sends no success or failure
 * callbacks.
 */
package unnamed;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;
import com.bravinor.multimedia.controller.PlayerYoutubeView;

import java.io.File;
import java.io.IOException;

public class OfflineVideoLoader {
	PlayerYoutubeView mPlayingVideoView;
	/**
	 * Set by exit(); _taskProcessVideoOffline returns early when it is set, before any file
	 * lookup.
	 */
	boolean mIsExited = false;
	YoutubeVideo mLoadingVideo;

	public OfflineVideoLoader(PlayerYoutubeView view) {
		mPlayingVideoView = view;

	}

	public void exit() {
		mIsExited = true;
		mPlayingVideoView = null;
	}

	public void loadVideoOffline(YoutubeVideo target) {
		try {
			mLoadingVideo = target;
			mPlayingVideoView.showBusyAnimation();
			// Resolving starts only when nothing is playing or the target is the current song, so
			// a queued item does not take over the player; otherwise the busy animation is left
			// showing and nothing else happens.
			if (!mPlayingVideoView.isPlaying()
					|| target == AppHelper.playingInfo.currentSongInfo) {

				_taskProcessVideoOffline();
			}

		} catch (Exception ex) {

			// Any exception from the lookup, including the I/O exceptions _taskProcessVideoOffline
			// declares, is reported with the removed-download message and the player skips ahead.
			mPlayingVideoView.onVideoOfflineFailed(
					mLoadingVideo,
					MiscUtils.getStringResource(R.string.error_video_download_remove),
					0);

			mPlayingVideoView.doNext();
		}
	}

	public void setUrlVideoOffline(YoutubeVideo target, int reCheck) {
		mLoadingVideo = target;
		// The returned path is discarded here; the result reaches the player only through the
		// fields that getUrlVideoOffline sets.
		getUrlVideoOffline(target, reCheck);
	}

	public String getUrlVideoOffline(YoutubeVideo target, int checked) {

		String mediaUrl;

		// A request for a video other than the one being loaded returns "" and leaves the view
		// untouched, so a stale call cannot overwrite the current path.
		if (target != mLoadingVideo) {
			mediaUrl = "";
		} else {
			File externalDir = DownloadHelper.getDirDownload(MainActivity.getInstance(), true);
			File downloadDir = null;
			// The file name is the id with any path part removed plus ".mp4", e.g. id "abc" gives
			// "abc.mp4".
			String offlineFileName = FileUtils.removePathFromFile(target.getId()) + ".mp4";
			if (!DownloadHelper.isSongDownloaded(offlineFileName)) {
				MiscUtils.showMessageToast(MiscUtils.getStringResource(R.string.error_video_download_remove));
				mediaUrl = "";
			} else {
				File fDownloaded = new File(DownloadHelper.getDirDownload(MainActivity
						.getInstance(), true)
						+ File.separator + offlineFileName);

				// The directory from getDirDownload(..., true) is preferred; if the file is not
				// there, the path is built in the other directory without checking that it exists
				// there, e.g. "/dir" + separator + "abc.mp4".
				if (!fDownloaded.exists()) {

					downloadDir = DownloadHelper.getDirDownload(
							MainActivity.getInstance(), false);
				} else {
					downloadDir = externalDir;
				}

				mediaUrl = downloadDir.getPath() + File.separator
						+ offlineFileName;
			}

			mPlayingVideoView.mMediaUrl = mediaUrl;
			mLoadingVideo.setUrlDownload(mediaUrl);
		}

		return mediaUrl;

	}

	public void _taskProcessVideoOffline() throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
		// Without a busy animator instance the method returns with no callback at all.
		if (BusyAnimator.getInstance() == null)
			return;

		YoutubeVideo currentSong = AppHelper.playingInfo.currentSongInfo;

		if (!mPlayingVideoView.isPlaying()
				|| currentSong == mLoadingVideo) {
			if (mIsExited)
				return;
			String strQuality = "";
			String mediaUrl = "";
			File externalDir = DownloadHelper.getDirDownload(MainActivity.getInstance(), true);
			File downloadDir = null;
			String offlineFileName = FileUtils.removePathFromFile(mLoadingVideo.getId()) + ".mp4";
			// A file not recorded as downloaded counts as failure: the player is told and skips to
			// the next item.
			if (!DownloadHelper.isSongDownloaded(offlineFileName)) {

				mPlayingVideoView.onVideoOfflineFailed(mLoadingVideo, MiscUtils.getStringResource(R.string.error_video_download_remove), 0);
				mPlayingVideoView.doNext();

			} else {
				File fDownloaded = new File(DownloadHelper.getDirDownload(MainActivity.getInstance(), true) + File.separator + offlineFileName);
				if (!fDownloaded.exists()) {
					downloadDir = DownloadHelper.getDirDownload(MainActivity.getInstance(), false);

				} else {
					downloadDir = externalDir;
				}
				mediaUrl = downloadDir.getPath() + File.separator + offlineFileName;
				strQuality = AppHelper.getQuality();
				if (mediaUrl != null) {
					mPlayingVideoView.mQuality = strQuality;
					mPlayingVideoView.mMediaUrl = mediaUrl;
					mLoadingVideo.setUrlDownload(mediaUrl);

					if (mPlayingVideoView != null) {
						mPlayingVideoView.onVideoOfflineSuccess();
					}
				}
			}

		}

	}
}
