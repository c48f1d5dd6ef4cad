/*
 * Keeps the app's settings as typed values in one private SharedPreferences file whose name comes
 * from a string resource. Each setting has a key constant, a getter that returns a fixed default
 * when the key was never written, and a setter that writes through an editor with apply(). The
 * preferences are reached through the application context.
 */
package com.quatezo.powerupfpv.views;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatezo.powerupfpv.R;

public class Prefs {
    public static final String IS_WIFI_AUTOMATIC = "is wifi automatic";
    public static final String COUNTRY = "country name";
    public static final String CHANNEL = "channel";
    /**
     * Private, so this key is used only by isBestPerformance and saveQualityState.
     */
    private static final String QUALITY = "quality";
    public static final String FIRMWARE_VERSION = "firmware version";
    public static final String AUTO_TAKE_OFF_STATE = "auto take off state";
    public static final String FIRST_START_UP = "first start up";
    public static final String CONNECTION_STATE = "connection state";
    public static final String IS_SD_CARD_INSERTED = "is sd card inserted";
    public static final String WIFI_DRONE_NAME = "wifi drone name";
    /**
     * Not a preference key: it names the assets folder that FirmwareUpdateDialog lists when it
     * looks for firmware.
     */
    public static final String FIRMWARE_FOLDER = "firmware";

    public static boolean isWifiAutomatic(Context context) {
        return getSharedPreferences(context).getBoolean(IS_WIFI_AUTOMATIC, true);
    }

    /**
     * Every accessor goes through here, so all settings share the single file named by
     * R.string.preference_file_key.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public static void saveWifiState(Context context, boolean isWifiAutomatic) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(IS_WIFI_AUTOMATIC, isWifiAutomatic);
        // apply() updates the in-memory values at once and writes to disk in the background. A
        // read right after it sees the new value, but a failed disk write is not reported.
        editor.apply();
    }

    public static void saveCountrySelection(Context context, String countryName) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(COUNTRY, countryName);
        editor.apply();
    }

    public static String getCountrySelection(Context context) {
        // The value is upper-cased on read, so a stored "Australia" comes back as "AUSTRALIA".
        // "AUSTRALIA" is also returned if nothing was saved.
        return getSharedPreferences(context).getString(COUNTRY, "AUSTRALIA").toUpperCase();
    }

    public static void saveChannelSelection(Context context, String channel) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(CHANNEL, channel);
        editor.apply();
    }

    public static String getChannelSelection(Context context) {
        // The channel is stored as a string, and "1" is returned until one is saved.
        return getSharedPreferences(context).getString(CHANNEL, "1");
    }

    public static boolean isBestPerformance(Context context) {
        // Returns true, meaning best performance, until saveQualityState stores otherwise.
        return getSharedPreferences(context).getBoolean(QUALITY, true);
    }

    public static void saveQualityState(Context context, boolean isBestPerformance) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(QUALITY, isBestPerformance);
        editor.apply();
    }

    public static void saveFirmwareVersion(Context context, String firmwareVersion) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(FIRMWARE_VERSION, firmwareVersion);
        editor.apply();
    }

    public static String getFirmwareVersion(Context context) {
        // Returns "N/A" until saveFirmwareVersion has been called, for example after a firmware
        // upload and rename succeed.
        return getSharedPreferences(context).getString(FIRMWARE_VERSION, "N/A");
    }

    /**
     * Stored under AUTO_TAKE_OFF_STATE and read back by isThrowToFlyState.
     */
    public static void saveAutoTakeOffState(Context context, boolean throwToFly) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(AUTO_TAKE_OFF_STATE, throwToFly);
        editor.apply();
    }

    public static boolean isThrowToFlyState(Context context) {
        // Returns false when nothing has been saved, so this mode starts off.
        return getSharedPreferences(context).getBoolean(AUTO_TAKE_OFF_STATE, false);
    }

    public static boolean isFirstStartUp(Context context) {
        // Returns true until startUp has run once.
        return getSharedPreferences(context).getBoolean(FIRST_START_UP, true);
    }

    /**
     * Clears the first-start flag for good. No method sets it back to true.
     */
    public static void startUp(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(FIRST_START_UP, false);
        editor.apply();
    }

    public static int getConnectionState(Context context) {
        // Returns 2 when no state has been saved.
        return getSharedPreferences(context).getInt(CONNECTION_STATE, 2);
    }

    public static void saveConnectionState(Context context, int connectionState) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(CONNECTION_STATE, connectionState);
        editor.apply();
    }

    public static void saveSdCardInserted(Context context, boolean isSdCardInserted) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(IS_SD_CARD_INSERTED, isSdCardInserted);
        editor.apply();
    }

    public static boolean isSdCardInserted(Context context) {
        // Returns false until saveSdCardInserted records otherwise.
        return getSharedPreferences(context).getBoolean(IS_SD_CARD_INSERTED, false);
    }
}
