/*
 * Contract for a target that takes a drawable or bitmap and reports its size, id, scale type,
 * wrapped view and collected state.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

public interface ImageAware
{
    public boolean setImageDrawable(Drawable drawable);

    public boolean setImageBitmap(Bitmap bitmap);

    public int getHeight();

    public int getWidth();

    public int getId();

    ViewScaleType getScaleType();

    public View getWrappedView();

    public boolean isCollected();

}
