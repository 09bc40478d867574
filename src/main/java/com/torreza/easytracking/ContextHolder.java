package com.torreza.easytracking;

import android.content.Context;

/**
 * holds a context
 *
 */

public final class ContextHolder {

    /**
     * Shared static state: the last setContext call wins, and the value stays null until the first
     * call.
     */
    static Context context;

    /**
     * initialize the context
     * @param con the context
     */
    public static void setContext(Context con) {
        context = con;
    }
}
