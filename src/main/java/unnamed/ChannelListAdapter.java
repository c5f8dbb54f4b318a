package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Vector;

/**
 * Channel search rows; a trailing null entry is drawn as the loading row, as in
 * PlaylistWithProgressAdapter.
 */
public class ChannelListAdapter extends BaseAdapter {

	private Vector<YoutubeChannel> _channels;

	public ChannelListAdapter(Vector<YoutubeChannel> channels) {
		_channels = channels;
	}

	public void setDataSource(Vector<YoutubeChannel> channels) {
		_channels = channels;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();
		YoutubeChannel channel = _channels.elementAt(position);
		if (channel == null) {
			return inflater.inflate(R.layout.busy_progress, null);
		}

		View rowView = inflater.inflate(R.layout.row_youtube_playlist, null);
		((TextView) rowView.findViewById(R.id.text_view_title)).setText(channel.getTitle());
		((TextView) rowView.findViewById(R.id.text_view_author)).setText(channel.getDisplayNumSubscribers());
		((TextView) rowView.findViewById(R.id.text_view_num_songs)).setText(channel.getDisplayNumTracks());
		if (!MiscUtils.isNullOrEmpty(channel.getThumbUrl())) {
			ImageLoader.getInstance().displayImage(channel.getThumbUrl(), (ImageView) rowView.findViewById(R.id.image_view_thumb));
		}
		return rowView;
	}

	@Override
	public int getCount() {
		return _channels.size();
	}

	@Override
	public Object getItem(int position) {
		return _channels.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
