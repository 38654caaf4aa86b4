/*
 * Lowers the alpha of every pixel of a bitmap by a fixed amount and returns a new ARGB_8888
 * bitmap; a null source gives null.
 */
package app.style;

import android.graphics.Bitmap;

/**
 * Bitmap filter
 */
public class BitmapAlphaFilter {

    /**
     * アルファ値を下げる処理.
     * @param src Bitmap
     * @param alpha アルファ値
     * @return 処理後
     */
    public static final Bitmap reduceAlpha(Bitmap src, int alpha) {
        if (src == null) {
            return null;
        }

        // 範囲を制限
        if (alpha < 0) {
            alpha = 0;
        }
        else if (alpha > 255) {
            alpha = 255;
        }

        // An immutable source is replaced by a mutable ARGB_8888 copy before its pixels are read
        // into an int array.
        if (!src.isMutable()) {
            // 最悪だ
            src = src.copy(Bitmap.Config.ARGB_8888, true);
        }

        // パラメータ取得
        int w = src.getWidth();
        int h = src.getHeight();
        int n = w * h;

        // ピクセル単位で配列へ複製
        int[] pixels = new int[n];
        src.getPixels(pixels, 0, w, 0, 0, w, h);

        // 全体のアルファ値を指定分引く
        for (int i = 0; i < n; i++) {
            // とりあえずRGB値を維持
            int p = pixels[i] << 8 >>> 8;
            // アルファ値 0-255フラグ値
            int a = pixels[i] >>> 24;
            // 適用
            a -= alpha;
            if (a < 0) {
                a = 0;
            }
            // The alpha bits of p are zero, so XOR acts as OR. Example: 0xFF112233 with alpha 0x40
            // gives 0xBF112233. An alpha of 255 makes every pixel fully transparent.
            pixels[i] = p ^ (a << 24);
        }

        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
