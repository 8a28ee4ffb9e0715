/*
 * Small UI helpers: a null-like string test and a long toast.
 */
package com.talsaren.android.utils;

import android.content.Context;
import android.widget.Toast;

public class talsaren_ToastUtil {
    public static Boolean isNUll(String s) {
        Boolean isNull = false;
        // True for null, an empty string, or the literal text "null".
        if ("".equals(s) || s == null || "null".equals(s)) {
            isNull = true;
        }
        return isNull;
    }

    public static void ShowInfo(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }
}
