/*
 * Text view that applies the cached Medium typeface when its textStyle attribute is 1 and the
 * Regular one for any other value, including when the attribute is absent.
 */
package com.alnolor.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.alnolor.base.R;
import com.alnolor.base.model.BaseTypeface;

public class TextViewExt extends AppCompatTextView {
    private int textStyle = 0;

    public TextViewExt(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TextStyleView);
            setAttributes(ta);
            ta.recycle();
        }
        applyTypeface();
    }

    private void applyTypeface() {
        // Unlike EditTextExt, unknown values fall back to Regular instead of keeping the inherited
        // typeface.
        if (textStyle == 1) setTypeface(BaseTypeface.getInstance().getMedium());
        else setTypeface(BaseTypeface.getInstance().getRegular());
    }

    private void setAttributes(TypedArray attr) {
        if (attr.hasValue(R.styleable.TextStyleView_textStyle)) {
            textStyle = attr.getInt(R.styleable.TextStyleView_textStyle, 0);
        }
    }
}
