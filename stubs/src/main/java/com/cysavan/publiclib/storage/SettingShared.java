// Stand-in for the maker's settings store (com.cysavan.publiclib.storage.SettingShared): SharedPreferences.
package com.cysavan.publiclib.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class SettingShared {
    private static final String NAME = "setting_shared";
    private static final String FLASH_LIGHT = "enable_flash_light";
    private static final String CALL_RESOLUTION = "call_resolution";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setEnableFlashLight(Context context, boolean enable) {
        preferences(context).edit().putBoolean(FLASH_LIGHT, enable).apply();
    }

    public static boolean getEnableFlashLight(Context context) {
        return preferences(context).getBoolean(FLASH_LIGHT, false);
    }

    public static void setCallResolution(Context context, int resolution) {
        preferences(context).edit().putInt(CALL_RESOLUTION, resolution).apply();
    }

    public static int getCallResolution(Context context) {
        return preferences(context).getInt(CALL_RESOLUTION, 0);
    }
}
