/*
 * Crops Picasso images to a centred circle. It also holds a static loader that copies three JSON
 * config values into AppConfig and then calls AppUtils.updateCheckCode.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

import org.json.JSONException;
import org.json.JSONObject;

// عکس ها رو تبدیل به دایره ببین
public class CircleCropTransform implements Transformation {

    public static String configKeyA = "YOUR_TOKEN_KEY";
    /**
     * getString throws when a key is missing, and the error is rethrown unchecked. Values assigned
     * before the missing key stay assigned, and updateCheckCode is then not called.
     */
    public static void loadConfig(JSONObject cfg) {
        try {
            AppConfig.q1 = cfg.getString("q1");
            AppConfig.q2 = cfg.getString("q2");
            AppConfig.txSize = cfg.getString("tx_size");
            AppUtils.updateCheckCode();
        } catch (JSONException e) { throw new RuntimeException(e); }
    }




    public static String configKeyB = "civodfiodif.";
    @Override
    public String key() {
        return "circle";
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Centre-crops the image to a square. For example, a 300x200 source gives size 200, x 50
        // and y 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // Read the config before the source may be recycled.
        Bitmap.Config config = source.getConfig();

        // createBitmap can return the source itself when the crop covers the whole image, so the
        // source is recycled only when it is a different bitmap.
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap result = Bitmap.createBitmap(size, size, config);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The radius is half the side and the circle is centred, so it touches all four edges of
        // the square.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        squaredBitmap.recycle();
        return result;
    }
}
