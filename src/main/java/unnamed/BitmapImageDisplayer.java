package unnamed;

import android.graphics.Bitmap;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the bitmap as is; the display options are ignored.
 */
public final class BitmapImageDisplayer implements ImageDisplayer
{

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom options)
	{
		imageAware.setImageBitmap(bitmap);
	}
}
