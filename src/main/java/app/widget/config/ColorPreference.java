/*
 * Dialog preference for entering a colour as hex digits. Every text edit re-parses the text into
 * color and repaints a swatch, and a positive close hands color to the change listener. The swatch
 * view is set only while the dialog's view exists.
 */
package app.widget.config;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.util.DeviceUtils;

import java.util.Objects;

import jp.co.valvolix.preference.DialogPreference;
import jp.co.valvolix.weathernow.R;

/**
 * 色を変更するダイアログ。
 */
public class ColorPreference extends DialogPreference implements TextWatcher {
    /** 識別用のキー */
    public final String key;

    /** 選択中の色 */
    public Integer color;
    /** 色表示用の領域 */
    public ImageView colorView;

    /**
     * コンストラクタ。
     *
     * @param fragment フラグメント
     * @param key キー値
     * @param color 初期値
     */
    public ColorPreference(AppWidgetConfigFragment fragment, String key, Integer color) {
        super(fragment.getActivity(), null);
        this.key = key;
        this.color = color;

        // Runs after the fields are set but before setKey, so a null key throws with this message.
        Objects.requireNonNull(key, "Key must be not null");
        setKey(key);
        setTitle(key);

        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    @Override
    public View onCreateDialogView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.appwidget_config_style_text, null);
        EditText text = v.findViewById(R.id.text);
        colorView = v.findViewById(R.id.color);

        if ( color != null ) {
            // The leading "#" is stripped so the field holds only hex digits, and onTextChanged
            // adds it back.
            text.setText(DeviceUtils.toHexColor(color).replace("#", ""));
            colorView.setBackgroundColor(color);
        }

        // The listener is attached after setText, so filling in the initial value does not call
        // onTextChanged.
        text.addTextChangedListener(this);
        return v;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Cancel skips the listener, but color still holds the last parsed edit.
        if ( positiveResult )
            persistColor(color);

        colorView = null;
    }

    /**
     * Hands the chosen colour (null: none) to the change listener, which stores it in the style.
     */
    public final void persistColor(Integer color) {
        callChangeListener(color);
    }

    /**
     * 色を設定する。
     *
     * @param color 色、{@code null}の場合、{@code colorView}の背景を消す。
     */
    public final void setColor(Integer color) {
        this.color = color;
        if ( color != null )
            colorView.setBackgroundColor(color);
        else
            colorView.setBackgroundDrawable(null);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if ( TextUtils.isEmpty(text) ) {
            setColor(null);
        } else {
            try {
                // parseColor takes six or eight hex digits after "#". For example, "ff0000" gives
                // opaque red and "80ff0000" gives the same red at alpha 0x80, while "ff00" throws
                // and clears the colour.
                setColor(Color.parseColor("#" + text.toString()));
            } catch (IllegalArgumentException e) {
                setColor(null);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
