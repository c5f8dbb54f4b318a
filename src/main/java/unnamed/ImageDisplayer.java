package unnamed;

import android.graphics.Bitmap;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Contract for putting a loaded bitmap into an image aware view.
 */
public interface ImageDisplayer extends BitmapDisplayer
{
	/**
	 * Displays bitmap in {@link ImageAware image aware view}
	 * @param bitmap
	 *            {@linkplain Bitmap} to display
	 * @param imageAware
	 *            {@link ImageAware Image aware view} which should display image
	 */
	void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom displayOptions);
}
