/*
 * Tells whether the inserted SIM belongs to one specific operator.
 */
package app.location;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

/**
 * SIMの内容について検証するユーティリティ
 */
public final class SimChecker {

    /**
     * ドコモのSIMであるか確認する
     *
     * @param context コンテキスト
     * @return ドコモSIMであればtrue
     */
    public static final boolean isDocomoSim(@NonNull Context context) {
        //SIMの種類を判定するためにTelephonyManagerを取得する
        final TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the SIM's MCC and MNC, which is compared with one fixed code; any
        // other or empty value gives false.
        return ("44010".equals(telephonyManager.getSimOperator()));
    }
}
