// Stand-in for the maker's key store (com.cysavan.publiclib.utils.SpKeyUtil): SharedPreferences.
package com.cysavan.publiclib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SpKeyUtil {
    private static final SpKeyUtil INSTANCE = new SpKeyUtil();
    private static final String LARGEST_TICK = "largest_tick";

    public static SpKeyUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return LeiaBoxUtils.getContext().getSharedPreferences("sp_key", Context.MODE_PRIVATE);
    }

    public long getLargestTick() {
        return preferences().getLong(LARGEST_TICK, 0L);
    }

    public void setLargestTick(long tick) {
        preferences().edit().putLong(LARGEST_TICK, tick).apply();
    }
}
