/*
 * Holds one station's weather readings as nullable boxed values, so a missing reading stays
 * distinct from zero. An instance is filled from a Calsatro model, rebuilt from a Parcel, or
 * started empty from a station code, and setQualityFlag adds the quality flag afterwards. Each
 * text getter renders a value with its MeasureUnit unit, or with the unit's empty text when the
 * value is null. getValue and getText pick a reading, or its text, by MeasureUnit. writeToParcel
 * and the Parcel constructor share one fixed field order, so the two must change together.
 */
package jp.co.valvolix.weathernow.analysis;

import android.os.Parcel;
import android.os.Parcelable;

import app.calsatro.model.Calsatro;
import app.util.ParcelUtils;
import app.weather.data.MeasureUnit;
import app.weather.data.WidgetContentType;
import app.weather.data.WindIndicator;
import app.weather.model.PointCode;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class CalsatroData implements Parcelable
{
    /**
     * Rebuilds instances through the Parcel constructor, which reads the fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<CalsatroData> CREATOR = new Parcelable.Creator<CalsatroData>()
    {
        @Override
        public CalsatroData createFromParcel(Parcel source)
        {
            return new CalsatroData(source);
        }

        @Override
        public CalsatroData[] newArray(int size)
        {
            return new CalsatroData[size];
        }
    };
    /**
     * Defaults to the current time, but each constructor assigns it again, so this initial value
     * is replaced at once.
     */
    public LocalDateTime observationTime = LocalDateTime.now();
    public final PointCode stationCode;
    public Float pressure;
    public Float precipitation;
    public Float temperature;
    public Float windVelocity;
    public String windDirection;
    public Integer snowDepth;
    public Float daylength;
    public Integer humidity;
    /**
     * Stays null until setQualityFlag is called; getQualityFlagValue reports a null flag as -1.
     */
    public Integer qualityFlag;

    /**
     * Every reading stays null, so each text getter returns its unit's empty text until the fields
     * are set.
     */
    public CalsatroData(PointCode stationCode)
    {
        this.stationCode = stationCode;
        this.observationTime = LocalDateTime.now();
    }

    /**
     * Converts from Calsatro. Each missing reading stays null. Wind direction is stored as a
     * WidgetContentType label, so the direction's enum name must match a WidgetContentType
     * constant or valueOf throws IllegalArgumentException. The quality flag is not carried over
     * and is set separately.
     */
    public CalsatroData(Calsatro calsatroData)
    {

        this.stationCode = calsatroData.getCode();
        this.observationTime = calsatroData.getDate();
        // Each reading is read only when its getter is non-null, and the cast narrows the value;
        // the int casts for snow and humidity drop any fraction, so 12.7 becomes 12.
        temperature = (calsatroData.getTemperature() == null) ? null : (float) calsatroData.getTemperature().getValue();
        precipitation = (calsatroData.getPrecipitation1h() == null) ? null : (float) calsatroData.getPrecipitation1h().getValue();
        // Direction and velocity both come from the same getWind object, so a missing wind leaves
        // both of them null.
        windDirection = (calsatroData.getWind() == null) ? null : WidgetContentType.valueOf(calsatroData.getWind().getDirection().name())
                .getLabel();
        windVelocity = (calsatroData.getWind() == null) ? null : (float) calsatroData.getWind().getValue();
        daylength = (calsatroData.getSun1h() == null) ? null : (float) calsatroData.getSun1h().getValue();
        snowDepth = (calsatroData.getSnow() == null) ? null : (int) calsatroData.getSnow().getValue();
        humidity = (calsatroData.getHumidity() == null) ? null : (int) calsatroData.getHumidity().getValue();
        pressure = (calsatroData.getPressure() == null) ? null : (float) calsatroData.getPressure().getValue();
        qualityFlag = null;
    }

    public CalsatroData(Parcel in)
    {
        // Reads back the ISO local date-time string that writeToParcel formats; every read below
        // must match a write there one for one, in the same order.
        observationTime = LocalDateTime.parse(in.readString(), DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        stationCode = new PointCode(in.readString());
        // Direction arrives as the label string that the Calsatro constructor stored, not as an
        // enum.
        windDirection = in.readString();
        temperature = ParcelUtils.readFloat(in);
        precipitation = ParcelUtils.readFloat(in);
        windVelocity = ParcelUtils.readFloat(in);
        daylength = ParcelUtils.readFloat(in);
        snowDepth = ParcelUtils.readInteger(in);
        humidity = ParcelUtils.readInteger(in);
        pressure = ParcelUtils.readFloat(in);
        qualityFlag = ParcelUtils.readInteger(in);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Joins the Float's string form, a space and the unit; a daylength of 0.5f gives "0.5 "
     * followed by MeasureUnit.DAYLENGTH's unit, and null gives the empty text instead.
     */
    public String getDaylengthText()
    {
        if (daylength == null)
        {
            return MeasureUnit.DAYLENGTH.getEmptyText();
        } else
        {
            return daylength + " " + MeasureUnit.DAYLENGTH.getUnit();
        }
    }

    /**
     * Hour of day from 0 to 23, so an observation at 14:30 gives 14.
     */
    public int getObservationHour()
    {
        return observationTime.getHour();
    }

    public String getHumidityText()
    {
        if (humidity == null)
        {
            return MeasureUnit.HUMIDITY.getEmptyText();
        } else
        {
            return humidity + " " + MeasureUnit.HUMIDITY.getUnit();
        }
    }

    public String getPrecipitationText()
    {
        if (precipitation == null)
        {
            return MeasureUnit.PRECIPITATION.getEmptyText();
        } else
        {
            return precipitation + " " + MeasureUnit.PRECIPITATION.getUnit();
        }
    }

    public String getPressureText()
    {
        if (pressure == null)
        {
            return MeasureUnit.PRESSURE.getEmptyText();
        } else
        {
            return pressure + " " + MeasureUnit.PRESSURE.getUnit();
        }
    }

    public Float getTemperature()
    {
        return temperature;
    }

    /**
     * Maps each MeasureUnit to its raw field, returned boxed, or as a String for wind direction;
     * any unit not listed falls through to null, and a null unit makes the switch throw
     * NullPointerException.
     */
    public Object getValue(MeasureUnit unit)
    {
        switch (unit)
        {
            case DAYLENGTH:
                return daylength;

            case HUMIDITY:
                return humidity;

            case PRECIPITATION:
                return precipitation;

            case PRESSURE:
                return pressure;

            case SNOW:
                return snowDepth;

            case TEMPERATURE:
                return temperature;

            case WIND_DIRECTION:
                return windDirection;

            case WIND_VELOCITY:
                return windVelocity;
        }
        return null;
    }

    /**
     * Turning the name into a unit is left entirely to MeasureUnit.fromName; the result then takes
     * the same path as getValue.
     */
    public Object getValueByName(String name)
    {
        return getValue(MeasureUnit.fromName(name));
    }

    public String getSnowDepthText()
    {
        if (snowDepth == null)
        {
            return MeasureUnit.SNOW.getEmptyText();
        } else
        {
            return snowDepth + " " + MeasureUnit.SNOW.getUnit();
        }
    }

    public String getTemperatureText()
    {
        if (temperature == null)
        {
            return MeasureUnit.TEMPERATURE.getEmptyText();
        } else
        {
            return temperature + " " + MeasureUnit.TEMPERATURE.getUnit();
        }
    }

    public LocalDateTime getObservationTime()
    {
        return observationTime;
    }

    /**
     * Uses the same dispatch as getValue, but through the formatting getters, so a null reading
     * yields the unit's empty text rather than null; units not listed still return null.
     */
    public String getText(MeasureUnit unit)
    {
        switch (unit)
        {
            case DAYLENGTH:
                return getDaylengthText();

            case HUMIDITY:
                return getHumidityText();

            case PRECIPITATION:
                return getPrecipitationText();

            case PRESSURE:
                return getPressureText();

            case SNOW:
                return getSnowDepthText();

            case TEMPERATURE:
                return getTemperatureText();

            case WIND_DIRECTION:
                return getWindDirectionText();

            case WIND_VELOCITY:
                return getWindVelocityText();
        }
        return null;
    }

    public String getTextByName(String name)
    {
        return getText(MeasureUnit.fromName(name));
    }

    /**
     * Unlike the other text getters, this returns the stored label with no unit appended.
     */
    public String getWindDirectionText()
    {
        if (windDirection == null)
        {
            return MeasureUnit.WIND_DIRECTION.getEmptyText();
        } else
        {
            return windDirection;
        }
    }

    /**
     * Turns the stored label back into a WidgetContentType, reversing the mapping in the
     * constructor from Calsatro.
     */
    public WindIndicator getWind()
    {
        return new WindIndicator(WidgetContentType.fromLabel(windDirection), windVelocity);
    }

    public String getWindVelocityText()
    {
        if (windVelocity == null)
        {
            return MeasureUnit.WIND_VELOCITY.getEmptyText();
        } else
        {
            return windVelocity + " " + MeasureUnit.WIND_VELOCITY.getUnit();
        }
    }

    /**
     * Writes the fields in exactly the order the Parcel constructor reads them; observationTime
     * goes out as an ISO local date-time string, or as null when it is unset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString((observationTime == null) ? null : observationTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        dest.writeString(stationCode.getValue());
        dest.writeString(windDirection);
        ParcelUtils.writeFloat(dest, temperature);
        ParcelUtils.writeFloat(dest, precipitation);
        ParcelUtils.writeFloat(dest, windVelocity);
        ParcelUtils.writeFloat(dest, daylength);
        ParcelUtils.writeInteger(dest, snowDepth);
        ParcelUtils.writeInteger(dest, humidity);
        ParcelUtils.writeFloat(dest, pressure);
        ParcelUtils.writeInteger(dest, qualityFlag);
    }

    public void setQualityFlag(Integer qualityFlag)
    {
        this.qualityFlag = qualityFlag;
    }

    /**
     * Null maps to -1; otherwise the flag goes to WeatherData.toTimeAdjustedIconIndex with a null
     * first argument, and that result is returned.
     */
    public int getQualityFlagValue()
    {
        if (qualityFlag == null)
            return -1;

        return WeatherData.toTimeAdjustedIconIndex(null, qualityFlag);
    }
}
