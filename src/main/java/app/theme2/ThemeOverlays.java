/*
 * Builds a Context that carries a Material theme overlay read from a view's attributes or default
 * style, then re-applies the view's own theme attribute on top. wrapWithOverlay is the entry
 * point: readOverlayStyle finds the overlay, and readThemeStyle finds the theme to layer over it.
 * Both readers recycle their TypedArray and return 0 when the attribute is unset.
 */
package app.theme2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlays {
    /**
     * Order matters: readThemeStyle reads index 0 as the platform theme and index 1 as the
     * Material theme.
     */
    private static final int[] THEME_ATTRS = {android.R.attr.theme, R.attr.theme};
    private static final int[] OVERLAY_ATTRS = {R.attr.materialThemeOverlay};

    @StyleRes
    private static int readThemeStyle(@NonNull Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, THEME_ATTRS);

        int styleResId = typedArray.getResourceId(0, 0);
        int materialStyleResId = typedArray.getResourceId(1, 0);

        typedArray.recycle();

        // The platform theme wins. For example, if the platform value is 0 and the Material value
        // is set, the Material id is returned; if both are unset, the result is 0.
        if (styleResId == 0) {
            styleResId = materialStyleResId;
        }
        return styleResId;
    }

    @StyleRes
    private static int readOverlayStyle(@NonNull Context context, @Nullable AttributeSet attributeSet,
                                        @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // Unlike readThemeStyle, this also resolves through defStyleAttr and defStyleRes, so the
        // overlay can come from a default style rather than only from XML.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, OVERLAY_ATTRS, defStyleAttr,
                defStyleRes);

        int overlayResId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return overlayResId;
    }

    @NonNull
    public static Context wrapWithOverlay(@NonNull Context context,
                                          @Nullable AttributeSet attributeSet, @AttrRes int defStyleAttr,
                                          @StyleRes int defStyleRes) {
        int overlayResId = readOverlayStyle(context, attributeSet, defStyleAttr, defStyleRes);
        // Skips wrapping when the context is already a wrapper with this exact overlay, so
        // repeated calls do not stack wrappers.
        boolean originalContext =
                context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == overlayResId;
        if (overlayResId != 0 && !originalContext) {

            Context wrappedContext = new ContextThemeWrapper(context, overlayResId);
            // The theme attributes are read from the original context, not the wrapper
            int themeResId = readThemeStyle(context, attributeSet);
            if (themeResId != 0) {
                // force=true lets the view's explicit theme values override those of the overlay.
                wrappedContext.getTheme().applyStyle(themeResId, true);
            }
            return wrappedContext;
        }

        // Returned unchanged when no overlay resolves or the overlay is already applied.
        return context;
    }
}
