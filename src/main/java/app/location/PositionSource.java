package app.location;

/**
 * 位置情報を取得するロケーションサービスプロバイダ
 */
public interface PositionSource {
    /**
     * 位置情報測位開始
     */
    void start();

    /**
     * 位置情報測位を停止する
     */
    void stop();

    /**
     * 位置情報測位を中止する
     */
    void cancel();

    /**
     * 位置情報測位サービスが使用可能か確認する
     *
     * @return 利用可能であれば true
     */
    boolean isAvailable();

    /**
     * 位置情報の取得を行う。測位完了まで処理をブロックする
     *
     * @return 緯度・経度
     */
    double[] getCoordinates();
}
