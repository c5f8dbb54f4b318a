package unnamed;

import android.graphics.Bitmap;

/**
 * Interface for image bitmap processing
 */
public interface BitmapProcessor
{
	/** @return Processed Bitmap */
	Bitmap process(Bitmap bmp);
}
