// Stand-in for the maker's toast helper (com.cysavan.publiclib.toast.ToastUtils): an Android Toast.
package com.cysavan.publiclib.toast;

import android.widget.Toast;

import com.cysavan.publiclib.utils.LeiaBoxUtils;

public final class ToastUtils {
    public static void show(String message) {
        Toast.makeText(LeiaBoxUtils.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
