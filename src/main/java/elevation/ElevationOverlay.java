/*
 * Computes the Material elevation overlay: the theme's overlay color is layered over
 * surface-colored backgrounds with an alpha that rises with elevation. The constructor reads the
 * theme flag, the overlay and surface colors, and the screen density once. blendIfSurface applies
 * blendOverlay only when the flag is on and the color matches the surface color.
 */
package elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlay {

    private final boolean enabled;

    private final int overlayColor;
    private final int surfaceColor;

    private final float density;

    public ElevationOverlay(@NonNull Context context) {
        enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        density = context.getResources().getDisplayMetrics().density;
    }

    // Overlay alpha grows logarithmically with the elevation in dp, capped at 1.
    public float overlayAlpha(float elevation) {
        // A non-positive density or elevation yields no overlay. The elevation is divided by
        // density: 8 px at density 2 gives 4, log1p(4) ≈ 1.609, and (1.609 × 4.5 + 2) / 100 ≈
        // 0.092.
        if (density <= 0.0F || elevation <= 0.0F)
            return 0.0F;
        elevation = (float) Math.log1p((elevation / density));
        return Math.min((elevation * 4.5F + 2.0F) / 100.0F, 1.0F);
    }

    @ColorInt
    public int blendOverlay(@ColorInt int color, float elevation) {
        elevation = overlayAlpha(elevation);
        // Layering is done on an opaque copy of the color, and the original alpha is restored
        // afterwards, so translucent inputs keep their transparency.
        int alpha = Color.alpha(color);
        color = ColorUtils.setAlphaComponent(color, 255);
        int overlay = overlayColor;
        return ColorUtils.setAlphaComponent(
                MaterialColors.layer(
                        color,
                        overlay,
                        elevation), alpha);
    }

    @ColorInt
    public int blendIfSurface(@ColorInt int color, float elevation) {
        if (enabled && isSurfaceColor(color)) {
            return blendOverlay(color, elevation);
        }
        return color;
    }

    private boolean isSurfaceColor(@ColorInt int color) {
        // The color is forced to full opacity before being compared with the surfaceColor resolved
        // from the theme, so the input's own alpha does not affect the match.
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
