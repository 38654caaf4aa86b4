/*
 * Shows an eight-day forecast for one location as two detailed day rows followed by six compact
 * week rows, each wrapped in a ForecastItem. onCreateView builds the items in that order. onResume
 * shows the location name and calls reload, which fetches weather on the IO dispatcher and binds
 * one entry per slot on the main thread. onDestroyView clears the items so they drop their view
 * references. A load binds only while the items array exists and the same location is still set.
 */
package app.weather.forecast

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.weather.data.WeatherRepository
import app.style.StyleKey
import app.util.Clearable
import jp.co.valvolix.weathernow.R
import jp.co.valvolix.weathernow.analysis.WeatherData
import jp.co.valvolix.weathernow.widget.WeatherRainfallView
import jp.co.valvolix.weathernow.widget.WeatherTemperatureView
import jp.valvolix.weathernow.location.model.LocationData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

/**
 * The fragment takes its location through a constructor argument, so the lint check against
 * non-default fragment constructors is suppressed.
 */
@SuppressLint("ValidFragment")
class ForecastFragment(data: LocationData?) : LocationFragment.ForecastFragment(data) {

    companion object {

        /**
         * onCreateView looks these up by index over an array of 6, so this list must hold at least
         * 6 ids or the lookup goes out of bounds.
         */
        private val LINE_VERTICAL_IDS = intArrayOf(
            R.id.line_vertical_0,
            R.id.line_vertical_1,
            R.id.line_vertical_2,
            R.id.line_vertical_3,
            R.id.line_vertical_4,
            R.id.line_vertical_5
        )
        private val LINE_HORIZONTAL_IDS = intArrayOf(
            R.id.line_horizontal_0,
            R.id.line_horizontal_1
        )

        /**
         * These fill item slots 0 and 1, so the first two forecast days use TodayItem.
         */
        private val DAY_LAYOUT_IDS = intArrayOf(
            R.id.layout_today,
            R.id.layout_tomorrow
        )

        /**
         * These fill slots 2 to 7, which together with the day layouts makes the eight slots that
         * reload binds.
         */
        private val WEEK_LAYOUT_IDS = intArrayOf(
            R.id.layout_week_0,
            R.id.layout_week_1,
            R.id.layout_week_2,
            R.id.layout_week_3,
            R.id.layout_week_4,
            R.id.layout_week_5
        )
    }

    private var locationView: TextView? = null
    private var verticalLines: Array<ImageView>? = null
    private var horizontalLines: Array<ImageView>? = null
    /**
     * Eight slots indexed by day offset from today; null before onCreateView and after
     * onDestroyView.
     */
    private var items: Array<ForecastItem?>? = null

    override fun onResume() {
        super.onResume()
        // With no location nothing is shown or titled, and the reload that follows ends at its
        // location!! inside the caught block.
        location?.let {
            if (isLocationFlag) {
                locationView?.visibility = View.VISIBLE
                locationView?.text = it.locationName
            } else {
                locationView?.visibility = View.GONE
                viewController.activityHost.setTitle(it.locationName)
            }
        }
        reload()
    }

    override fun reload() {
        // A load for a location the page has since left binds nothing, whichever load finishes last.
        val location = location
        // Any exception, including a missing activity or location, is caught below and leaves the
        // previous binding on screen.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val weathers = WeatherRepository
                    .get(activity!!)
                    .fetchWeathers(
                        location = location!!
                    )
                withContext(Dispatchers.Main) {
                    if (location != this@ForecastFragment.location) return@withContext
                    val size = weathers.size
                    // The date starts at the device's today and advances once per slot whether or
                    // not data exists. For example, with 3 entries returned, slots 3 to 7 show
                    // empty entries dated today+3 to today+7. Entries beyond the eighth are
                    // ignored.
                    var date = LocalDate.now()
                    val items = getItems()!!
                    // days without data get an empty entry carrying only the date
                    for (i in 0..7) {
                        val weather = if (i < size) weathers[i] else WeatherData().apply {
                            this.date = date
                        }
                        // The range 0..7 relies on all eight slots having been filled in
                        // onCreateView.
                        items[i]!!.bind(weather)
                        date = date.plusDays(1L)
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    fun getItems(): Array<ForecastItem?>? {
        return items
    }

    /**
     * Without a container to attach to, the fragment has no view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (container == null) {
            return null
        }

        val view = inflater.inflate(R.layout.baselayout_weather, container, false)
        // Touches on the whole page go to viewController, and its result tells whether the event
        // was consumed.
        view.setOnTouchListener { _, event ->
            viewController.onTouchEvent(event)
        }
        locationView = view.findViewById<View>(R.id.location) as TextView
        // mapIndexed over an array of nulls only supplies the indices, and each cast fails if the
        // layout holds a view of another type.
        verticalLines = arrayOfNulls<ImageView>(6).mapIndexed { index, _ ->
            view.findViewById<View>(LINE_VERTICAL_IDS[index]) as ImageView
        }.toTypedArray()
        horizontalLines = arrayOfNulls<ImageView>(2).mapIndexed { index, _ ->
            view.findViewById<View>(LINE_HORIZONTAL_IDS[index]) as ImageView
        }.toTypedArray()

        // the first two slots hold the day layouts, the rest the week layouts
        items = arrayOfNulls(8)
        DAY_LAYOUT_IDS.forEachIndexed { index, dayLayoutId ->
            items!![index] = TodayItem(view.findViewById(dayLayoutId)!!)
        }

        WEEK_LAYOUT_IDS.forEachIndexed { index, weekLayoutId ->
            items!![index + 2] = WeekItem(view.findViewById(weekLayoutId)!!)
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        locationView = null
        verticalLines = null
        horizontalLines = null
        // Each item drops its view references first. A reload finishing afterwards finds items
        // null, and its !! ends it through the catch.
        items?.forEach { it!!.clear() }
        items = null
    }

    /**
     * Lets reload bind any slot with one call whatever its layout, while clear comes from
     * Clearable.
     */
    interface ForecastItem : Clearable {

        fun bind(weather: WeatherData)
    }

    /**
     * Detailed row used for the first two days, with a temperature view given both values and a
     * rainfall view given the list of precipitation percents.
     */
    inner class TodayItem(view: View) : ForecastItem {

        private var date: TextView? = null
        private var temperature: WeatherTemperatureView? = null
        private var rainfall: WeatherRainfallView? = null
        private var icon: ImageView? = null

        init {
            bindViews(view)
        }

        override fun bind(weather: WeatherData) {
            // Shows month and day followed by the short Japanese weekday in parentheses.
            date!!.text = weather.date.format(DateTimeFormatter.ofPattern("M月d日（E）", Locale.JAPAN))
            temperature!!.setTemperature(
                weather.minTemperatureText,
                weather.maxTemperatureText
            )
            // The last argument is true here and false in WeekItem, the only difference between
            // the two rows' icon loads.
            iconLoader.loadIcon(icon, weather.iconIndex, true)
            icon!!.contentDescription = weather.description
            rainfall!!.setRainfallValues(weather.precipitationPercents)

            // Colours are reapplied on every bind because they depend on the bound date and on
            // fontColors.
            date!!.setTextColor(style.resolveColorForDate(activity, weather.date, fontColors))
            temperature!!.setTextColor(
                style.resolveColor(StyleKey.DEFAULT, fontColors),
                style.resolveColor(StyleKey.MIN, fontColors),
                style.resolveColor(StyleKey.MAX, fontColors)
            )
            rainfall!!.setTextColor(style.resolveColor(StyleKey.RAIN, fontColors))
        }

        /**
         * Called only from init. The ids are looked up inside this row's view, so every row can
         * reuse R.id.date and R.id.icon.
         */
        fun bindViews(view: View) {
            date = view.findViewById<View>(R.id.date) as TextView
            icon = view.findViewById<View>(R.id.icon) as ImageView
            temperature = view.findViewById<View>(R.id.temperature) as WeatherTemperatureView
            rainfall = view.findViewById<View>(R.id.rainfall) as WeatherRainfallView
        }

        /**
         * After clear, bind throws on its !! accesses, so a cleared item must not be bound again.
         */
        override fun clear() {
            date = null
            icon = null
            temperature = null
            rainfall = null
        }
    }

    /**
     * Compact row for slots 2 to 7, with separate text fields for the unit-bearing temperatures
     * and the maximum precipitation percent instead of the custom views.
     */
    inner class WeekItem(view: View) : ForecastItem {

        private var date: TextView? = null
        private var rain: TextView? = null
        private var slash: TextView? = null
        private var minTemperature: TextView? = null
        private var maxTemperature: TextView? = null
        private var icon: ImageView? = null

        init {
            bindViews(view)
        }

        override fun bind(weather: WeatherData) {
            // Uses a shorter month/day form than TodayItem, with the same weekday suffix.
            date!!.text = weather.date.format(DateTimeFormatter.ofPattern("M/d（E）", Locale.JAPAN))
            rain!!.text = weather.maxPrecipitationPercentWithUnit
            minTemperature!!.text = weather.minTemperatureWithUnit
            maxTemperature!!.text = weather.maxTemperatureWithUnit
            iconLoader.loadIcon(icon, weather.iconIndex, false)
            icon!!.contentDescription = weather.description

            date!!.setTextColor(style.resolveColorForDate(activity, weather.date, fontColors))
            rain!!.setTextColor(style.resolveColor(StyleKey.RAIN, fontColors))
            minTemperature!!.setTextColor(style.resolveColor(StyleKey.MIN, fontColors))
            maxTemperature!!.setTextColor(style.resolveColor(StyleKey.MAX, fontColors))
            // The slash between min and max takes the default colour, the same key TodayItem
            // passes first to its temperature view.
            slash!!.setTextColor(style.resolveColor(StyleKey.DEFAULT, fontColors))
        }

        fun bindViews(view: View) {
            date = view.findViewById<View>(R.id.date) as TextView
            rain = view.findViewById<View>(R.id.rain) as TextView
            slash = view.findViewById<View>(R.id.slash) as TextView
            minTemperature = view.findViewById<View>(R.id.min) as TextView
            maxTemperature = view.findViewById<View>(R.id.max) as TextView
            icon = view.findViewById<View>(R.id.icon) as ImageView
        }

        override fun clear() {
            date = null
            rain = null
            slash = null
            minTemperature = null
            maxTemperature = null
            icon = null
        }
    }
}
