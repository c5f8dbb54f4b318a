package unnamed;

import android.graphics.Bitmap;

/**
 * Shows the bitmap as is; the display options are ignored.
 */
public final class BitmapImageDisplayer implements ImageDisplayer
{

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, DisplayOptions2 options)
	{
		imageAware.setImageBitmap(bitmap);
	}
}
