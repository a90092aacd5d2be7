/*
 * Static helpers that resolve theme attributes to colours or colour state lists, falling back to a
 * given value when an attribute does not resolve, and that scale alpha and composite colours. A
 * resolved attribute that refers to a resource is read through ContextCompat; otherwise its inline
 * data is used.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public class ThemeColors {


    /**
     * Scales the alpha by alphaFactor / 255 with integer division: alpha 200 and factor 128 give
     * 25600 / 255 = 100.
     */
    public static int withAlphaFactor(int color, int alphaFactor) {
        int color_alpha = Color.alpha(color);
        int new_alpha = (color_alpha * alphaFactor) / 255;
        return ColorUtils.setAlphaComponent(color, new_alpha);
    }


    public static int resolveColor(Context context, int attrRes, int defaultColor) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attrRes);
        if (typedValue != null) return resolveTypedValue(context, typedValue);
        return defaultColor;
    }

    public static int resolveNamedColor(Context context, int defaultColor, String resName) {
        return com.google.android.material.color.MaterialColors.getColor(context, defaultColor, resName);
    }

    public static int resolveViewColor(View view, int defaultColor) {
        return com.google.android.material.color.MaterialColors.getColor(view, defaultColor);
    }

    /**
     * The second argument is the attribute resolved in the view's context; the third is returned
     * when it does not resolve.
     */
    public static int resolveViewColorOr(View view, int defaultColor, int defaultColorIfUnresolved) {
        return resolveColor(view.getContext(), defaultColor, defaultColorIfUnresolved);
    }

    /**
     * Returns the fallback both when the attribute does not resolve and when the resource yields
     * no state list.
     */
    public static ColorStateList resolveStateList(Context context, int defaultColor,
                                                  ColorStateList defaultColorIfUnresolved) {
        ColorStateList stateList = null;
        TypedValue typedValue = MaterialAttributes.resolve(context, defaultColor);
        if (typedValue != null) stateList = resolveTypedValueStateList(context, typedValue);
        return stateList != null ? stateList : defaultColorIfUnresolved;
    }

    /**
     * Unlike resolveStateList, inline data of 0 gives null rather than a list.
     */
    public static ColorStateList resolveStateListOrNull(Context context, int defaultColor) {
        TypedValue typedValue = MaterialAttributes.resolve(context, defaultColor);

        if (typedValue == null) return null;

        if (typedValue.resourceId != 0) {
            return ContextCompat.getColorStateList(context, typedValue.resourceId);
        } else if (typedValue.data != 0) {
            return ColorStateList.valueOf(typedValue.data);
        }

        return null;
    }


    /**
     * A colour of 0 is never light; otherwise light means relative luminance above 0.5.
     */
    public static boolean isLight(int color) {
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5;
    }

    public static int compositeOver(int background, int foreground) {
        return ColorUtils.compositeColors(foreground, background);
    }

    /**
     * Scales color2's alpha by alpha and draws it over color1; alpha 0.5 on an opaque color2 gives
     * alpha 128, as Math.round(127.5) is 128.
     */
    public static int blendWithAlpha(int color1, int color2, float alpha) {
        int color2Modulated = ColorUtils.setAlphaComponent(
                color2, Math.round(alpha * Color.alpha(color2)));
        return compositeOver(color1, color2Modulated);
    }

    /**
     * color1 and color2 are passed to MaterialColors.getColor with the view, which resolves each
     * as a theme attribute.
     */
    public static int blendViewColors(View view, int color1, int color2, float alpha) {
        int resolved1 = resolveViewColor(view, color1);
        int resolved2 = resolveViewColor(view, color2);
        return blendWithAlpha(resolved1, resolved2, alpha);
    }


    private static int resolveTypedValue(Context context, TypedValue typedValue) {
        return (typedValue.resourceId != 0)
                ? ContextCompat.getColor(context, typedValue.resourceId)
                : typedValue.data;
    }

    private static ColorStateList resolveTypedValueStateList(
            Context context, TypedValue typedValue) {
        return (typedValue.resourceId != 0)
                ? ContextCompat.getColorStateList(context, typedValue.resourceId)
                : ColorStateList.valueOf(typedValue.data);
    }
}
