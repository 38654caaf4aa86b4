/*
 * Shows one location's latest observation as a fragment page: date, weekday, time, temperature,
 * wind, precipitation, humidity, pressure, an icon and a wind compass needle. onCreateView
 * inflates the layout, sends touches to viewController and stores each child view in a nullable
 * field, and onDestroyView clears those fields. onResume sets either the in-layout location label
 * or the host title, then calls reload. reload queries WeatherRepository on a background coroutine
 * and passes the result to bindData on Main. bindData fills texts, icon, needle and colours, and
 * writes every view through ?. so writes are skipped while no view exists.
 */
package jp.co.valvolix.weathernow.app

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.weather.model.PointCode
import app.weather.forecast.LocationFragment
import jp.co.valvolix.weathernow.R
import jp.co.valvolix.weathernow.analysis.CalsatroData
import app.weather.data.WeatherRepository
import app.style.StyleKey
import jp.co.valvolix.weathernow.widget.CompassNeedleView
import jp.valvolix.weathernow.location.model.LocationData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

class CalsatroView @SuppressLint("ValidFragment") constructor(
    locationData: LocationData?) : LocationFragment.ForecastFragment(locationData) {

    /**
     * These view fields are null before onCreateView, after onDestroyView, and when onCreateView
     * got no container, and bindData's ?. calls then write nothing.
     */
    private var locationView: TextView? = null
    private var dateView: TextView? = null
    private var weekdayView: TextView? = null
    private var hourView: TextView? = null
    private var temperatureTitleView: TextView? = null
    private var temperatureValueView: TextView? = null
    private var windDirectionView: TextView? = null
    private var windVelocityView: TextView? = null
    private var precipitationTitleView: TextView? = null
    private var precipitationValueView: TextView? = null
    private var humidityTitleView: TextView? = null
    private var humidityValueView: TextView? = null
    private var pressureTitleView: TextView? = null
    private var pressureValueView: TextView? = null
    private var iconView: ImageView? = null
    /**
     * The needle receives a scale and, only when that scale is positive, a rotation in degrees.
     */
    private var compassNeedleView: CompassNeedleView? = null

    override fun onResume() {
        super.onResume()

        // Copying the property into a local lets the null check smart-cast it and keeps one value
        // for the whole branch.
        val location = location
        if (location != null) {
            // When isLocationFlag is off, the name goes to the host title and the in-layout label
            // is hidden. When it is on, the label shows it. Without a view (no container) there is
            // no label to change.
            if (!this.isLocationFlag) {
                locationView?.visibility = View.GONE
                viewController.activityHost.setTitle(location.calsatroName)
            } else {
                locationView?.visibility = View.VISIBLE
                locationView?.text = location.calsatroName
            }
        }

        // reload runs on every resume, so coming back to the page fetches fresh data.
        reload()
    }

    override fun reload() {
        // Loading runs off the main thread and only the bind hops back to Main, so a slow query
        // never blocks the UI. The location is read once here: a load for a location the page
        // has since left binds nothing, whichever load finishes last.
        val location = location
        GlobalScope.launch(Dispatchers.Default) {
            try {
                val data: CalsatroData
                // Without a location, a blank CalsatroData for the default point code is bound
                // instead of querying.
                if (location != null) {
                    // context!! throws when the fragment has no context, and the catch below
                    // swallows it, so nothing is bound for that load.
                    val analysisManager = WeatherRepository.getInstance(context!!)
                    data = analysisManager.queryCalsatro(location)
                    // The icon flag comes from a separate query and overwrites whatever
                    // queryCalsatro put in qualityFlag.
                    data.qualityFlag = analysisManager.queryCalsatroIcon(location)
                } else {
                    data = CalsatroData(PointCode.Empty)
                }

                withContext(Dispatchers.Main) {
                    if (location == this@CalsatroView.location) bindData(data)
                }
            } catch (e: Exception) {
                // 読み込みに失敗した場合は表示を更新しない．
            }
        }
    }

    /**
     * [t]の内容を表示する．
     */
    private fun bindData(t: CalsatroData) {
        // The three patterns are built on each bind. An observation at 14:05 on 5 March gives
        // "3月5日" for the date and "14:05" for the time, with a 24-hour clock. EEEE in Locale.JAPAN
        // gives the full weekday name.
        dateView?.text = t.observationTime.format(DateTimeFormatter.ofPattern("M月d日", Locale.JAPAN))
        weekdayView?.text = t.observationTime.format(DateTimeFormatter.ofPattern("EEEE", Locale.JAPAN))
        hourView?.text = t.observationTime.format(DateTimeFormatter.ofPattern("HH:mm", Locale.JAPAN))
        temperatureValueView?.text = t.temperatureText
        windDirectionView?.text = t.windDirectionText
        windVelocityView?.text = t.windVelocityText
        precipitationValueView?.text = t.precipitationText
        humidityValueView?.text = t.humidityText
        pressureValueView?.text = t.pressureText

        // The icon value comes from qualityFlag, which reload filled from queryCalsatroIcon.
        iconLoader.loadIcon(iconView, t.getQualityFlagValue(), true)

        val windParams = t.wind
        val scale = windParams.scale
        // With scale 1.5 and 90 degrees, the needle is scaled to 1.5 and turned to 90. With scale
        // 0 or below, only the scale is set to 0.0f and the rotation from the previous bind stays.
        if (scale > 0) {
            compassNeedleView?.setScale(scale)
            compassNeedleView?.setRotation(windParams.degrees)
        } else {
            compassNeedleView?.setScale(0.0f)
        }

        // Colours are resolved against fontColors on every bind. Date and hour use DEFAULT, the
        // four titles use CALSATRO_TITLE, and the four values plus both wind texts use
        // CALSATRO_VALUE.
        val dayTextColor = style.resolveColor(StyleKey.DEFAULT, fontColors)
        val textTitleColor = style.resolveColor(StyleKey.CALSATRO_TITLE, fontColors)
        val textValueColor = style.resolveColor(StyleKey.CALSATRO_VALUE, fontColors)

        dateView?.setTextColor(dayTextColor)
        hourView?.setTextColor(dayTextColor)
        temperatureTitleView?.setTextColor(textTitleColor)
        precipitationTitleView?.setTextColor(textTitleColor)
        humidityTitleView?.setTextColor(textTitleColor)
        pressureTitleView?.setTextColor(textTitleColor)
        temperatureValueView?.setTextColor(textValueColor)
        precipitationValueView?.setTextColor(textValueColor)
        humidityValueView?.setTextColor(textValueColor)
        pressureValueView?.setTextColor(textValueColor)
        windDirectionView?.setTextColor(textValueColor)
        windVelocityView?.setTextColor(textValueColor)

        // The weekday colour depends on the observation date itself, so it can differ from the
        // date and hour colour.
        weekdayView?.setTextColor(style.resolveColorForDate(context, t.observationTime.toLocalDate(), fontColors))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a container nothing is inflated and the view fields stay null.
        if (container == null)
            return null

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        val v = inflater.inflate(R.layout.baselayout_calsatro, container, false)

        // The listener returns viewController's result, so the page consumes a touch only when the
        // controller reports it handled.
        v.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return viewController.onTouchEvent(event)
            }
        })

        // Each id must exist in baselayout_calsatro with the cast type. A missing id makes the
        // cast of null throw, and a wrong type throws ClassCastException.
        locationView = v.findViewById<View>(R.id.location) as TextView
        dateView = v.findViewById<View>(R.id.date) as TextView
        weekdayView = v.findViewById<View>(R.id.weekday) as TextView
        hourView = v.findViewById<View>(R.id.hour) as TextView
        temperatureTitleView = v.findViewById<View>(R.id.temperature_title) as TextView
        temperatureValueView = v.findViewById<View>(R.id.temperature_value) as TextView
        windDirectionView = v.findViewById<View>(R.id.wind_direction) as TextView
        windVelocityView = v.findViewById<View>(R.id.wind_velocity) as TextView
        precipitationTitleView = v.findViewById<View>(R.id.precipitation_title) as TextView
        precipitationValueView = v.findViewById<View>(R.id.precipitation_value) as TextView
        humidityTitleView = v.findViewById<View>(R.id.humidity_title) as TextView
        humidityValueView = v.findViewById<View>(R.id.humidity_value) as TextView
        pressureTitleView = v.findViewById<View>(R.id.pressure_title) as TextView
        pressureValueView = v.findViewById<View>(R.id.pressure_value) as TextView
        iconView = v.findViewById<View>(R.id.icon) as ImageView
        compassNeedleView = v.findViewById<View>(R.id.wind_compass) as CompassNeedleView

        return v
    }

    override fun onDestroyView() {
        // Clearing every field drops references to the destroyed view hierarchy. A reload that
        // finishes afterwards then writes into no views.
        super.onDestroyView()
        locationView = null
        dateView = null
        weekdayView = null
        hourView = null
        temperatureTitleView = null
        temperatureValueView = null
        windDirectionView = null
        windVelocityView = null
        precipitationTitleView = null
        precipitationValueView = null
        humidityTitleView = null
        humidityValueView = null
        pressureTitleView = null
        pressureValueView = null
        iconView = null
        compassNeedleView = null
    }
}
