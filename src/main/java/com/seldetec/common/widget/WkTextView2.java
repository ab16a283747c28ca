/*
 * Uses the same typeface selection as WkTextView, but applies it on every construction regardless
 * of language: font padding is turned off and, if wktextstyle is present, an asset typeface is
 * chosen by its value. It keeps its own static cache, separate from WkTextView's, so the same font
 * file may be loaded once for each class.
 */
package com.seldetec.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.seldetec.common.R;
import com.lovesport.lc.AutoTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据 wktextstyle 属性设置字体
 */

public class WkTextView2 extends AutoTextView {

    public WkTextView2(Context context) {
        this(context, null);
    }

    public WkTextView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WkTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context, attrs);
    }

    @SuppressLint("UseSparseArrays")
    private static Map<Integer, Typeface> typefaceCache = new HashMap<>();

    private void applyTypeface(Context context, AttributeSet attrs) {
        // Font padding is dropped even when the attribute is absent or the context is null.
        setIncludeFontPadding(false);

        if (context != null) {
            // Reads the WkTextView styleable, so both classes accept the same attribute in
            // layouts.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WkTextView);
            if (array.hasValue(R.styleable.WkTextView_wktextstyle)) {
                // The default of 0 never applies because hasValue was checked first; an explicit 0
                // selects its own file.
                int style = array.getInt(R.styleable.WkTextView_wktextstyle, 0);
                Typeface typeface = null;

                if (typefaceCache.containsKey(style)) {
                    typeface = typefaceCache.get(style);
                } else {
                    switch (style) {
                        case 1:
                        case 2:
                            typeface = Typeface.createFromAsset(context.getAssets(), "Gotham-Medium.ttf");
                            break;
                        case 3:
                            typeface = Typeface.createFromAsset(context.getAssets(), "Gotham-Book.ttf");
                            break;
                        case 0:
                            typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
                            break;
                    }
                    typefaceCache.put(style, typeface);
                }
                if (typeface != null) {
                    setTypeface(typeface);
                }
            }
            // Recycling returns the TypedArray to the pool, so it must come after the last read.
            array.recycle();
        }
    }

}
