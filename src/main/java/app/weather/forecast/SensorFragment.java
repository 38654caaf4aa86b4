/*
 * Shows live readings from the device's sensors and a ticking clock in a weather-style layout,
 * reusing the precipitation fields for light level. onCreate scans the sensor list once and keeps
 * one sensor per supported type, onCreateView binds the text and compass views, and
 * onActivityCreated marks readings with no sensor as "N/A". onResume registers this fragment as
 * listener for each found sensor and starts a one-second timer that posts clock updates to the
 * date view; onPause undoes both, so listening and ticking happen only between resume and pause.
 * onSensorChanged routes each event by sensor type to a show method, which skips the update when
 * its view field is null, as it is after the destroy callbacks clear the fields.
 */
package app.weather.forecast;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.weather.data.MeasureUnit;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.widget.CompassNeedleView;
import jp.co.valvolix.weathernow.widget.CompassView;

/**
 * 端末のセンサ情報を表示するFragment。
 *
 * 各種センサの値を監視し、対応するViewの表示を更新する。センサとViewの対応は以下の通り。
 *
 *  センサ                      View      内容
 *  TYPE_AMBIENT_TEMPERATURE    気温      渡された温度を表示する。
 *  TYPE_TEMPERATURE            気温      渡された温度を表示する。TYPE_AMBIENT_TEMPERATUREのセンサがあればそちらを優先する。
 *  TYPE_LIGHT                  降水量    渡された光量を表示する（タイトルは「光量：」に変更する）。
 *  TYPE_ORIENTATION            コンパス  渡された方位に合わせてコンパスを回転させる。
 *  TYPE_RELATIVE_HUMIDITY      湿度      渡された湿度を表示する。
 *  TYPE_PRESSURE               気圧      渡された気圧を表示する。
 *
 * また日付、曜日、時刻の表示を1秒ごとに更新する。
 */
public final class SensorFragment extends Fragment implements SensorEventListener {

    /** センサ情報の管理用 */
    private SensorManager sensorManager;

    /** 時計の更新用 */
    private Timer timer;

    /** 温度センサ（TYPE_AMBIENT_TEMPERATURE または TYPE_TEMPERATURE） */
    private Sensor temperatureSensor;

    /** 気圧センサ（TYPE_PRESSURE） */
    private Sensor pressureSensor;

    /** 湿度センサ（TYPE_RELATIVE_HUMIDITY） */
    private Sensor humiditySensor;

    /** 光量センサ（TYPE_LIGHT） */
    private Sensor lightSensor;

    /** 方位センサ（TYPE_ORIENTATION） */
    private Sensor orientationSensor;

    /** Date用SimpleDateFormat */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.JAPANESE);

    /** 現在日時 */
    private final Date currentDate;

    /** センサ値の文字列化用DecimalFormat */
    private final DecimalFormat decimalFormat;

    /** 日付表示用TextView 12月24日 */
    private TextView dateView;

    /** 曜日表示用TextView（木曜日） */
    private TextView weekdayView;

    /** 時間表示用TextView（12:34:56） */
    private TextView hourView;

    /** 気温表示用TextView */
    private TextView temperatureView;

    /** 光量タイトル表示用TextView */
    private TextView lightTitleView;

    /** 光量表示用TextView */
    private TextView lightView;

    /** 湿度表示用TextView */
    private TextView humidityView;

    /** 気圧表示用TextView */
    private TextView pressureView;

    /** コンパスの針View */
    private CompassNeedleView windNeedleView;

    /** 方位に合わせて回転させるコンパスView */
    private CompassView compassView;

    /**
     * The number format is built once and shared by every show method: pattern "0" with exactly
     * two fraction digits turns 21.456 into "21.46" and 3 into "3.00".
     */
    public SensorFragment() {
        decimalFormat = new DecimalFormat();
        decimalFormat.applyPattern("0");
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);
        // The Date is created once and reused; updateClock resets its time on each tick instead of
        // allocating a new one.
        currentDate = new Date();
    }

    /**
     * Accuracy changes are ignored; only the values delivered to onSensorChanged drive the
     * display.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // nothing
    }

    /**
     * {@inheritDoc}
     *
     * 登録されたセンサからの値変更を受け取るイベント。
     *
     * 通知されたセンサの種類により処理を分岐して値の表示更新を行う。
     */
    @Override
    public void onSensorChanged(final SensorEvent event) {
        // Only sensors registered in onResume deliver events here, and any type not listed below
        // falls through with no action.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_LIGHT:
                // 光量
                showLight(event);
                break;
            // Both temperature types share one view; onCreate keeps a single temperature sensor,
            // so only one of them is ever registered.
            case Sensor.TYPE_TEMPERATURE:
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                // 気温
                showTemperature(event);
                break;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                // 湿度
                showHumidity(event);
                break;
            case Sensor.TYPE_PRESSURE:
                // 気圧
                showPressure(event);
                break;
            case Sensor.TYPE_ORIENTATION:
                // 方位
                showOrientation(event);
                break;
        }
    }

    /**
     * {@inheritDoc}
     *
     * onCreateで見つかった各センサへリスナを登録し、時計更新用のタイマーを開始する。
     */
    @Override
    public void onResume() {
        super.onResume();

        // UIスレッドで各センサへのリスナ登録を行う（onPauseの登録解除より後に登録されないように）
        new Runnable() {
            // run() is invoked directly at the closing brace, so these registrations happen at
            // once on the thread running onResume, before the timer below is created.
            @Override
            public void run() {
                // 各センサを登録する（対応センサがnullの場合は処理しない）
                if (temperatureSensor != null) {
                    // Each null check skips a sensor type the device lacks.
                    registerSensor(temperatureSensor);
                }
                if (humiditySensor != null) {
                    registerSensor(humiditySensor);
                }
                if (pressureSensor != null) {
                    registerSensor(pressureSensor);
                }
                if (lightSensor != null) {
                    registerSensor(lightSensor);
                }
                if (orientationSensor != null) {
                    registerSensor(orientationSensor);
                }
            }
        }.run();

        // UIスレッド上で処理する必要がある時計更新処理のタイマーを生成する
        updateClock();
        // The clock was just drawn by the call above, so the first tick waits 1000 ms and then
        // repeats every 1000 ms; a new Timer is needed on each resume because onPause cancels and
        // drops the old one.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 開始後1秒後にスケジューリングされているので、1秒間隔でDateViewがnullでなければメソッドを呼ぶ
                TextView view = dateView;
                // TimerTask runs on the timer's own background thread, so the view is read into a
                // local once and the update is handed to view.post; after onDestroyView the field
                // is null and the tick is skipped.
                if (view != null) {
                    view.post(new Runnable() {

                        @Override
                        public void run() {
                            updateClock();
                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    /**
     * {@inheritDoc}
     *
     * onResumeで登録したセンサのリスナを全て解除し、時計更新用のタイマーを停止する。
     */
    @Override
    public void onPause() {
        // unregisterListener(this) removes this listener from every sensor it was registered for,
        // covering all registrations made in onResume.
        super.onPause();

        // 生成したセンサの監視登録を解除する
        sensorManager.unregisterListener(this);

        // 生成したタイマーの停止を行う
        timer.cancel();
        // cancel stops future ticks and purge drops the cancelled task from the queue; a cancelled
        // Timer cannot schedule again, so the field is nulled and onResume builds a new one.
        timer.purge();
        timer = null;
    }

    /**
     * 湿度の表示更新を行う。
     *
     * センサ値をDecimalFormatで文字列化し、湿度の単位を連結して表示用TextViewに反映する。
     *
     * @param event センサ値
     */
    private void showHumidity(SensorEvent event) {
        // The field is copied to a local so the null check and the write use the same reference.
        TextView view = humidityView;
        if (view != null) {
            // values[0] is formatted with two decimals, so 55.5 becomes "55.50", followed by a
            // space and the humidity symbol.
            view.setText(decimalFormat.format(event.values[0]) + " " + MeasureUnit.HUMIDITY.getSymbol());
        }
    }

    /**
     * 気圧の表示更新を行う。
     *
     * センサ値をDecimalFormatで文字列化し、気圧の単位を連結して表示用TextViewに反映する。
     *
     * @param event センサ値
     */
    private void showPressure(SensorEvent event) {
        TextView view = pressureView;
        if (view != null) {
            // Same flow as humidity, with the pressure symbol appended.
            view.setText(decimalFormat.format(event.values[0]) + " " + MeasureUnit.PRESSURE.getSymbol());
        }
    }

    /**
     * 気温の表示更新を行う。
     *
     * センサ値をDecimalFormatで文字列化し、気温の単位を連結して表示用TextViewに反映する。
     *
     * @param event センサ値
     */
    private void showTemperature(SensorEvent event) {
        TextView view = temperatureView;
        if (view != null) {
            // Same flow as humidity, with the temperature symbol appended.
            view.setText(decimalFormat.format(event.values[0]) + " " + MeasureUnit.TEMPERATURE.getSymbol());
        }
    }

    /**
     * 光量の表示更新を行う。
     *
     * センサ値をDecimalFormatで文字列化し、単位「lx」を連結して表示用TextViewに反映する。
     *
     * @param event センサ値
     */
    private void showLight(SensorEvent event) {
        TextView view = lightView;
        if (view != null) {
            // Light uses a fixed "lx" suffix instead of a MeasureUnit symbol; 320.0 becomes
            // "320.00 lx".
            view.setText(decimalFormat.format(event.values[0]) + " lx");
        }
    }

    /**
     * 方位の表示更新を行う。
     *
     * センサ値（方位角）に合わせてコンパスViewを回転させる。
     *
     * @param event センサ値
     */
    private void showOrientation(SensorEvent event) {
        CompassView view = compassView;
        if (view != null) {
            // For TYPE_ORIENTATION, values[0] is the azimuth in degrees from 0 to 360, passed to
            // the compass unchanged.
            view.setRotate(event.values[0]);
        }
    }

    /**
     * 時計表示を更新する。
     *
     * 日付、曜日、時間の各TextViewが揃っている場合のみ、SimpleDateFormatを使用して現在日時を設定する。
     */
    private synchronized void updateClock() {
        // All three clock views are set in onCreateView and cleared together in onDestroyView; if
        // any is missing, nothing is written.
        if (dateView == null || weekdayView == null || hourView == null) {
            return;
        }

        // タイマーの呼び出しタイミングを考慮し、毎回タイムスタンプの更新を行う
        currentDate.setTime(System.currentTimeMillis());

        // 「M月d日」形式の日付文字列をTextViewに設定
        dateFormat.applyPattern("M月d日");
        // One SimpleDateFormat is shared across all three fields, so each applyPattern must come
        // right before its format call; synchronized keeps two calls from interleaving pattern
        // changes.
        dateView.setText(dateFormat.format(currentDate));

        // 「EEEE」形式の曜日文字列をTextViewに設定
        dateFormat.applyPattern("EEEE");
        // With Locale.JAPANESE, "EEEE" yields the full weekday name in Japanese.
        weekdayView.setText(dateFormat.format(currentDate));

        // 「H:mm:ss」形式の時刻文字列をTextViewに設定
        dateFormat.applyPattern("H:mm:ss");
        // H is not zero-padded while mm and ss are, so 9:05:07 shows as "9:05:07" and 14:30:00 as
        // "14:30:00".
        hourView.setText(dateFormat.format(currentDate));
    }

    /**
     * センサデバイスへリスナを登録する。
     *
     * @param sensor リスナを登録するセンサ
     */
    private void registerSensor(Sensor sensor) {
        // SENSOR_DELAY_UI requests an event rate suited to display updates; every sensor uses this
        // fragment as its listener.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreate and onCreateView, so both the sensor fields and the view fields
        // are set by now.
        super.onActivityCreated(savedInstanceState);
        // Viewの初期化を行う

        // Light（降水量タイトル）Viewのタイトルを「光量」とする
        lightTitleView.setText("光量：");

        // 各Viewに対応するセンサが見つからなかったときのデフォルトテキストを設定する
        if (temperatureSensor == null) {
            // Only views with no sensor get "N/A"; the others are left unchanged until their first
            // event arrives.
            temperatureView.setText("N/A");
        }
        if (humiditySensor == null) {
            humidityView.setText("N/A");
        }
        if (pressureSensor == null) {
            pressureView.setText("N/A");
        }
        if (lightSensor == null) {
            lightView.setText("N/A");
        }

        // 方位センサがある場合はコンパスの針のスケールを1.0fにする
        if (orientationSensor != null) {
            // The needle scale is changed only when an orientation sensor exists; otherwise the
            // view keeps its own scale.
            windNeedleView.setScale(1f);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity() is used to reach the sensor service, so this depends on the fragment
        // already being attached.
        super.onCreate(savedInstanceState);

        // 各センサの取得を行う
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ALL returns every sensor; for repeated types the last one in the list wins, except
        // TYPE_TEMPERATURE, which is kept only if no temperature sensor is stored yet.
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : sensors) {
            switch (sensor.getType()) {
                // An ambient sensor overwrites any earlier TYPE_TEMPERATURE match, so ambient wins
                // whatever the list order.
                case Sensor.TYPE_AMBIENT_TEMPERATURE:
                    // 気温（TYPE_TEMPERATUREより優先する）
                    temperatureSensor = sensor;
                    break;
                case Sensor.TYPE_TEMPERATURE:
                    // 気温（他の温度センサがまだ見つかっていない場合のみ使う）
                    if (temperatureSensor == null) {
                        temperatureSensor = sensor;
                    }
                    break;
                case Sensor.TYPE_LIGHT:
                    // 大気照度
                    lightSensor = sensor;
                    break;
                case Sensor.TYPE_PRESSURE:
                    // 気圧
                    pressureSensor = sensor;
                    break;
                case Sensor.TYPE_RELATIVE_HUMIDITY:
                    // 相対湿度
                    humiditySensor = sensor;
                    break;
                case Sensor.TYPE_ORIENTATION:
                    // 方位
                    orientationSensor = sensor;
                    break;
            }
        }

        // 対応するセンサが全て見つからない場合はメッセージを表示する
        if (temperatureSensor == null && pressureSensor == null && humiditySensor == null
                && lightSensor == null && orientationSensor == null) {
            // The toast appears only when none of the five types was found; a single missing type
            // is marked just by its "N/A" text.
            Toast.makeText(getActivity(), R.string.message_sensor_not_found,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * {@inheritDoc}
     *
     * Viewの生成を行う。このFragmentでは以下を表示するViewを取得する。
     *
     *   ・日付
     *   ・曜日
     *   ・時刻
     *   ・気温
     *   ・光量
     *   ・湿度
     *   ・気圧
     *   ・コンパス
     *
     * containerがnullの場合はViewを生成しない。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is created and all view fields stay null, which the show
        // methods and updateClock tolerate.
        if (container == null) {
            return null;
        }

        // 基本レイアウトを生成する
        View root = inflater.inflate(R.layout.baselayout_calsatro, container, false);

        // 地点名表示用TextViewの取得を行う
        TextView locationView = (TextView) root.findViewById(R.id.location);

        // 日付表示用のTextViewの取得を行う
        dateView = (TextView) root.findViewById(R.id.date);
        weekdayView = (TextView) root.findViewById(R.id.weekday);
        hourView = (TextView) root.findViewById(R.id.hour);

        // 温度表示用のTextViewの取得を行う
        TextView temperatureTitleView = (TextView) root.findViewById(R.id.temperature_title);
        temperatureView = (TextView) root.findViewById(R.id.temperature_value);

        // 風向き表示用のTextViewの取得を行う
        TextView windDirectionView = (TextView) root.findViewById(R.id.wind_direction);
        TextView windVelocityView = (TextView) root.findViewById(R.id.wind_velocity);

        // 降水量表示用のTextViewを光量表示用として取得する
        lightTitleView = (TextView) root.findViewById(R.id.precipitation_title);
        // The precipitation title and value views serve as the light display; onActivityCreated
        // retitles them.
        lightView = (TextView) root.findViewById(R.id.precipitation_value);

        // 湿度表示用のTextViewの取得を行う
        TextView humidityTitleView = (TextView) root.findViewById(R.id.humidity_title);
        humidityView = (TextView) root.findViewById(R.id.humidity_value);

        // 気圧表示用のTextViewの取得を行う
        TextView pressureTitleView = (TextView) root.findViewById(R.id.pressure_title);
        pressureView = (TextView) root.findViewById(R.id.pressure_value);

        // コンパスView（背景と針）を取得する
        compassView = (CompassView) root.findViewById(R.id.wind_compass_background);
        // compassView is the part rotated with the azimuth; the needle view only has its scale
        // set.
        windNeedleView = (CompassNeedleView) root.findViewById(R.id.wind_compass);

        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        return root;
    }

    @Override
    public void onDestroy() {
        // Sensor fields are cleared here to match their setup in onCreate; view fields are cleared
        // separately in onDestroyView because the view can be recreated while the fragment lives.
        super.onDestroy();
        // nullクリア
        sensorManager = null;
        temperatureSensor = null;
        pressureSensor = null;
        humiditySensor = null;
        lightSensor = null;
        orientationSensor = null;
    }

    @Override
    public void onDestroyView() {
        // After this, pending timer ticks and sensor events find null fields and skip their
        // updates until the next onCreateView.
        super.onDestroyView();
        // nullクリア
        dateView = null;
        weekdayView = null;
        hourView = null;
        temperatureView = null;
        lightTitleView = null;
        lightView = null;
        humidityView = null;
        pressureView = null;
        windNeedleView = null;
        compassView = null;
    }
}
