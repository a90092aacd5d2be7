/*
 * Picasso transformation that shrinks a decoded bitmap to fit optional width and height bounds and
 * never enlarges it. key() feeds Picasso's cache key, so results for different bounds are cached
 * apart.
 */
package app.transforms;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales a picture down to fit maxWidth x maxHeight, keeping its aspect ratio. A limit of 0 means
 * no limit on that side, so (0, 0) leaves the picture as it is.
 */
public class ImageResizeTransform implements Transformation {

    private int maxWidth;
    private int maxHeight;

    public ImageResizeTransform(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Width is checked first, then height against the already width-scaled size: 400x300 with
        // limits 200x50 gives 0.5 from width, then 150 > 50 so the scale becomes 50/300 ≈ 0.167,
        // about 67x50.
        float scale = 1f;
        if (maxWidth > 0 && source.getWidth() > maxWidth)
            scale = (float) maxWidth / source.getWidth();
        if (maxHeight > 0 && source.getHeight() * scale > maxHeight)
            scale = (float) maxHeight / source.getHeight();
        if (scale >= 1f)
            return source;
        // Math.max(1, ...) keeps each side at least one pixel when the scale is tiny.
        Bitmap result = Bitmap.createScaledBitmap(source,
                Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (result != source)
            source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "resize(" + maxWidth + "," + maxHeight + ")";
    }
}
