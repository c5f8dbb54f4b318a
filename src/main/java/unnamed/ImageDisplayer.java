package unnamed;

import android.graphics.Bitmap;

/**
 * Contract for putting a loaded bitmap into an image aware view.
 */
public interface ImageDisplayer
{
	/**
	 * Displays bitmap in {@link ImageAware image aware view}
	 * @param bitmap
	 *            {@linkplain Bitmap} to display
	 * @param imageAware
	 *            {@link ImageAware Image aware view} which should display image
	 */
	void display(Bitmap bitmap, ImageAware imageAware, DisplayOptions2 displayOptions);
}
