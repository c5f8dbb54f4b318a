package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Abstraction over a view that can receive a loaded image and report its size.
 */
public interface ImageAware
{
    public boolean setImageDrawable(Drawable drawable);

    public boolean setImageBitmap(Bitmap bitmap);

    public int getHeight();

    public int getWidth();

    public int getId();

    ImageScaleType2 getScaleType();

    public View getWrappedView();

    public boolean isCollected();

}
