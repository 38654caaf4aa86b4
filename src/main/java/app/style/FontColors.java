/*
 * Holds three text colours, default, blue and red, at indexes 0 to 2, matching StyleKey
 * priorities. They come either from a given array or from the current theme, with resource colours
 * as fallbacks.
 */
package app.style;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import jp.co.valvolix.weathernow.R;

/**
 * テキスト色設定
 */
public class FontColors {
    /**
     * Parallel to defaultColors: index i of each belongs to colors[i].
     */
    public static final int[] attributeIds = {
        R.attr.textColorDefault,
        R.attr.textColorBlue,
        R.attr.textColorRed
    };
    public static final int[] defaultColors = {
        android.R.color.white,
        R.color.holo_blue_dark,
        R.color.holo_red_dark
    };

    public final int[] colors;

    public FontColors(int[] colors) {
        super();
        // Exactly three colours are required, one for each priority slot.
        if (colors == null || colors.length != attributeIds.length) {
            throw new IllegalArgumentException("Color array length invalid size");
        }
        // The array is kept as given, so later changes the caller makes to it show through.
        this.colors = colors;
    }

    public FontColors(Context context) {
        super();
        // テキストの色, 既定値
        colors = new int[attributeIds.length];

        // Resource id から色を取得
        Resources res = context.getResources();

        // 各色
        TypedArray a = context.obtainStyledAttributes(attributeIds);
        for (int i = 0; i < attributeIds.length; i++) {
            // If the theme does not define the attribute, TypedArray.getColor returns the fallback
            // resource colour.
            colors[i] = a.getColor(i, res.getColor(defaultColors[i]));
        }
        // The TypedArray must be recycled once read.
        a.recycle();
    }

    public int getColor(StyleKey styleKey) {
        // The priority picks the slot. For example, SATURDAY has priority 1 and gets the blue
        // colour.
        return colors[styleKey.getPriority()];
    }
}
