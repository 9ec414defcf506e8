// Stand-in for the maker's context holder (com.cysavan.publiclib.utils.LeiaBoxUtils).
package com.cysavan.publiclib.utils;

import android.content.Context;

import com.hileia.common.enginer.LeiaBoxEngine;
import com.hileia.common.manager.CallManager;

public final class LeiaBoxUtils {
    public static Context context;

    public static Context getContext() {
        return context;
    }

    public static CallManager getCallManager() {
        return LeiaBoxEngine.getInstance().callManager();
    }
}
