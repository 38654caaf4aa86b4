package app.util;

/**
 * データを破棄するクラスのインターフェースです。
 *
 */
public interface Clearable {

    /**
     * データを破棄する。
     */
    void clear();
}
