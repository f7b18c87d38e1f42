// Stand-in for biz.kasual.materialnumberpicker.MaterialNumberPicker (a JCenter-only library no
// registry here serves). The app only inflates it from XML and calls setValue/getValue, so this is
// a plain android.widget.NumberPicker. Its range comes from the optional app-namespace integer
// attributes mnpMinValue, mnpMaxValue and mnpValue, and the boolean mnpWrapped (when the layout
// declares them); without them it counts 0..59.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    public MaterialNumberPicker(Context context) {
        this(context, null);
    }

    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        int min = 0;
        int max = 59;
        int value = 0;
        boolean wrapped = false;
        if (attrs != null) {
            min = attrs.getAttributeIntValue(APP_NS, "mnpMinValue", min);
            max = attrs.getAttributeIntValue(APP_NS, "mnpMaxValue", max);
            value = attrs.getAttributeIntValue(APP_NS, "mnpValue", min);
            wrapped = attrs.getAttributeBooleanValue(APP_NS, "mnpWrapped", wrapped);
        }
        setMinValue(min);
        setMaxValue(Math.max(min, max));
        setValue(Math.max(min, Math.min(value, max)));
        setWrapSelectorWheel(wrapped);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }
}
