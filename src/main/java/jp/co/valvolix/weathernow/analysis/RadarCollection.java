package jp.co.valvolix.weathernow.analysis;

import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable list of radar data.
 */
public interface RadarCollection extends List<RadarData>, Parcelable
{
}
