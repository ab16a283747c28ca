/*
 * A text view that, only when the static language is "EN", turns off font padding and picks an
 * asset typeface from the wktextstyle attribute. setRuntionLanguage must run before views are
 * inflated, because the check happens once, in the constructor. Each style value's typeface is
 * loaded once and then shared by all instances through a static map.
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
 * 英文环境下根据 wktextstyle 属性设置字体
 */

public class WkTextView extends AutoTextView {

    public WkTextView(Context context) {
        this(context, null);
    }

    public WkTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Views built while the language is anything else, null included, keep the inherited font
        // and padding.
        if ("EN".equals(WkTextView.language))
            applyTypeface(context, attrs);
    }

    @SuppressLint("UseSparseArrays")
    private static Map<Integer, Typeface> typefaceCache = new HashMap<>();

    private static String language;
    public static void setRuntionLanguage(String lang) {
        language = lang;
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        setIncludeFontPadding(false);
        if (context != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WkTextView);
            if (array.hasValue(R.styleable.WkTextView_wktextstyle)) {
                int style = array.getInt(R.styleable.WkTextView_wktextstyle, 0);
                Typeface typeface = null;

                // Unknown style values are cached as null, so a later hit returns null and the
                // typeface is left unchanged.
                if (typefaceCache.containsKey(style)) {
                    typeface = typefaceCache.get(style);
                } else {
                    switch (style) {
                        case 1:
                        case 2:
                            // Styles 1 and 2 share one file, and 3 and 0 each load their own. For
                            // example, the first view with wktextstyle 3 loads the file, and every
                            // later view with 3 reuses the cached object.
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
            array.recycle();
        }
    }
}
