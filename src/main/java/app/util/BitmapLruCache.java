package app.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * 画像用LRUキャッシュです。
 *
 * @param <T> キー
 */
public class BitmapLruCache<T> extends android.support.v4.util.LruCache<T, Bitmap> {

    /**
     * コンストラクタ。
     * @param maxSize 最大サイズ
     */
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * キャッシュを生成します。API 12未満では、サブクラスのものが使用されます。
     * @param maxSize 最大サイズ
     * @param <T> キー
     * @return キャッシュ
     */
    public static <T> BitmapLruCache<T> create(int maxSize) {
        // From API 12, bitmaps are measured with getByteCount. Below that, the subclass measures
        // row bytes times height.
        if (Build.VERSION.SDK_INT >= 12) {
            return new BitmapLruCache<>(maxSize);
        }
        return new LegacyBitmapCache<>(maxSize);
    }

    /**
     * キャッシュを生成します。
     * @param context コンテキスト
     * @param <T> キー
     * @return キャッシュ
     */
    public static <T> BitmapLruCache<T> createForContext(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();
        // One quarter of the memory class in bytes: a 64 MB class gives 16777216.
        return create(memoryClass * 1024 * 1024 / 4);
    }

    /** {@inheritDoc} */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    protected int sizeOf(T key, Bitmap value) {
        // Sizes are in bytes, the same unit as maxSize.
        return value.getByteCount();
    }

    /**
     * API 12未満用のキャッシュ。
     */
    public static class LegacyBitmapCache<T> extends BitmapLruCache<T> {

        /**
         * コンストラクタ。
         * @param maxSize 最大サイズ
         */
        public LegacyBitmapCache(int maxSize) {
            super(maxSize);
        }

        /** {@inheritDoc} */
        @Override
        protected int sizeOf(T key, Bitmap value) {
            // Row bytes times height gives the byte count without getByteCount.
            return value.getRowBytes() * value.getHeight();
        }
    }
}
