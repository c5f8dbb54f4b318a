/*
 * Supplies the header rows of a video's info screen: one info view, plus a native-ad row when
 * native ads are enabled. getView rebuilds the info view through createInfoView and keeps it in
 * _view, so setDataSource(video) and resetVideoInfo can update it in place. bindVideoInfo shows
 * only the base title until detailed data is set, then fills title, likes, dislikes, plays and
 * channel. When downloads are enabled the view also carries a download or delete button, chosen by
 * whether the file is already stored.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;

import java.util.Vector;

public class VideoInfoAdapter extends BaseAdapter {

	public Vector<YoutubeComment> mCommentList;
	private static final String TAG = VideoInfoAdapter.class.getSimpleName();
	/**
	 * Basic video from construction; its title is the fallback shown before details load, and its
	 * id names the stored file.
	 */
	private YoutubeVideo _videoInfo;
	/**
	 * Detailed video data; null means details are not loaded and the stats block stays hidden.
	 */
	private YoutubeVideo _videoDetails;
	private boolean _isDescriptionLoaded = false;
	private boolean _isExpand;
	/**
	 * Last info view built by getView; while it is null, binding does nothing.
	 */
	private View _view;

	public VideoInfoAdapter(Vector<YoutubeComment> commentList, YoutubeVideo video) {
		_videoInfo = video;
		_isExpand = false;
	}

	/**
	 * Clears loaded details so the next bind shows only this video's title.
	 */
	public void setDataSource(Vector<YoutubeComment> commentList, YoutubeVideo video) {
		_videoInfo = video;
		_videoDetails = null;
	}

	public void setDataSource(YoutubeVideo video) {
		_videoDetails = video;
		// Updates the current info view at once if there is one; otherwise the details wait for
		// the next getView.
		bindVideoInfo();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = null;

		if (AdsHelper.isShowNativeAds()) {
			LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();

			// With ads, position 0 is the info view and position 1 is the ad row, which also
			// starts loading the native ad.
			if (position == 0) {
				_view = createInfoView();
				bindVideoInfo();
				rowView = _view;
			} else if (position == 1) {
				rowView = inflater.inflate(R.layout.ad_native_header, null);
				MainActivity.getInstance().loadFANNativeAd();
			}
		} else {
			_view = createInfoView();
			bindVideoInfo();
			rowView = _view;
		}

		return rowView;
	}

	@Override
	public int getCount() {
		// Must match getView: 2 rows with native ads, 1 without.
		return AdsHelper.isShowNativeAds() ? 2 : 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	private View createInfoView() {
		LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();

		// inflate view
		ViewGroup rootView = (ViewGroup) inflater.inflate(AppHelper.getVersionInfo().EnableDownload ? R.layout.player_song_download_details : R.layout.player_song_details, null);

		if (AppHelper.getVersionInfo().EnableDownload) {
			// download/remove download button
			ImageView imageDownloadAction = (ImageView) rootView.findViewById(R.id.image_download_action);
			// The file name is the id with any path part removed plus .mp4, so an id abc checks
			// for abc.mp4.
			if (DownloadHelper.isSongDownloaded(FileUtils.removePathFromFile(_videoInfo.getId()) + ".mp4")) {
				imageDownloadAction.setImageDrawable(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.ic_delete_grey_24dp));
				imageDownloadAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// _view is read at click time, so the dialog updates whichever info view
						// is current then.
						showDialogDelete(_videoInfo, _view);
					}
				});
			} else {
				imageDownloadAction.setImageDrawable(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.ic_file_download_grey_24dp));
				imageDownloadAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						DownloadHelper.showDownloadConfirmation(_videoInfo);
					}
				});
			}
		}

		return rootView;
	}

	/**
	 * Static so it needs no adapter: asks for confirmation, and only if the offline copy is
	 * deleted turns the given view's button back into a download action; Cancel just dismisses.
	 */
	public static void showDialogDelete(final YoutubeVideo videoInfo, final View view) {
		// show dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
		builder.setTitle(MiscUtils.getStringResource(R.string.video_remove_title));
		builder.setMessage(MiscUtils.getStringResource(R.string.video_remove_content));
		builder.setPositiveButton(MiscUtils.getStringResource(R.string.button_remove), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (OfflineStore.deleteSongOffline(videoInfo)) {
					// toggle state of download button
					ImageView imageDownloadAction = (ImageView) view.findViewById(R.id.image_download_action);
					// The given view may not contain this button, in which case only the deletion
					// happens.
					if (imageDownloadAction != null) {
						imageDownloadAction.setImageDrawable(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.ic_file_download_grey_24dp));
						imageDownloadAction.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								DownloadHelper.showDownloadConfirmation(videoInfo);
							}
						});
					}
				}
			}
		});
		builder.setNegativeButton(MiscUtils.getStringResource(R.string.button_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	private void bindVideoInfo() {
		if (_view != null) {
			TextView textViewTitle = (TextView) _view.findViewById(R.id.text_view_title);
			View layoutDetails = _view.findViewById(R.id.layout_details);

			if (_videoDetails != null) {
				// title
				textViewTitle.setText(_videoDetails.getTitle());

				// stats view
				TextView textViewNumLikes = (TextView) _view.findViewById(R.id.text_view_num_likes);
				textViewNumLikes.setText(MiscUtils.formatNumber(_videoDetails.getNumLikes()));

				TextView textViewNumDislikes = (TextView) _view.findViewById(R.id.text_view_num_dislikes);
				textViewNumDislikes.setText(MiscUtils.formatNumber(_videoDetails.getNumDislikes()));

				TextView textViewNumPlays = (TextView) _view.findViewById(R.id.text_view_num_plays);
				textViewNumPlays.setText(MiscUtils.getDisplayViews(_videoDetails.getTotalView()));

				TextView textViewChannel = (TextView) _view.findViewById(R.id.text_view_author);
				// The artist is shown when it is non-null and non-empty, otherwise the author
				// name.
				textViewChannel.setText(!"".equals(_videoDetails.getArtist()) && _videoDetails.getArtist() != null ? _videoDetails.getArtist() : _videoDetails.getAuthorName());

				layoutDetails.setVisibility(View.VISIBLE);
			} else {
				// title
				textViewTitle.setText(_videoInfo.getTitle());
				// INVISIBLE keeps the stats block's space, while resetVideoInfo uses GONE to
				// collapse it.
				layoutDetails.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Acts only when details are shown: hides the stats, restores the base title and drops the
	 * details, so a later bind also shows just the title.
	 */
	public void resetVideoInfo() {
		if (_view != null) {
			if (_videoDetails != null) {
				View layoutDetails = _view.findViewById(R.id.layout_details);
				layoutDetails.setVisibility(View.GONE);

				// reset info
				TextView textViewTitle = (TextView) _view.findViewById(R.id.text_view_title);
				textViewTitle.setText(_videoInfo.getTitle());
				_videoDetails = null;
			}
		}
	}
}
