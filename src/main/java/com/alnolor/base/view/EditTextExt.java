/*
 * Edit field that sets its typeface from the textStyle value of the TextStyleView styleable: 0 or
 * no value gives Regular, 1 gives Medium, both from the shared BaseTypeface cache.
 */
package com.alnolor.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.alnolor.base.R;
import com.alnolor.base.model.BaseTypeface;

public class EditTextExt extends AppCompatEditText {
    private int textStyle = 0;

    public EditTextExt(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read and the TypedArray recycled before applyTypeface, because textStyle
        // must hold the XML value first; with no attributes it stays 0.
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TextStyleView);
            setAttributes(ta);
            ta.recycle();
        }
        applyTypeface();
    }

    private void applyTypeface() {
        // Values other than 0 and 1 match no case, so the typeface set by the parent constructor
        // stays.
        switch (textStyle) {
            case 0:
                setTypeface(BaseTypeface.getInstance().getRegular());
                break;
            case 1:
                setTypeface(BaseTypeface.getInstance().getMedium());
                break;
        }
    }

    private void setAttributes(TypedArray attr) {
        if (attr.hasValue(R.styleable.TextStyleView_textStyle)) {
            textStyle = attr.getInt(R.styleable.TextStyleView_textStyle, 0);
        }
    }
}
