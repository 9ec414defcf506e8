// Stand-in for the maker's device helper (com.cysavan.publiclib.utils.DeviceUtil).
package com.cysavan.publiclib.utils;

import android.os.Build;

public final class DeviceUtil {
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
