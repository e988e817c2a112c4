/*
 * Lazily creates one shared client that hands out the device access object. Every request
 * re-verifies the provider service, but the implementation is loaded only on the first request and
 * then cached and reused.
 */
package com.pax.neptunelite.api;

import android.annotation.SuppressLint;
import android.content.Context;

import com.pax.dal.IDAL;

public class DALProxyClient {
    private static DALProxyClient instance = null;
    private IDAL dal = null;

    private DALProxyClient() {
    }

    public static DALProxyClient getInstance() {
        if (instance == null) {
            instance = new DALProxyClient();
        }
        return instance;
    }

    @SuppressLint({"NewApi"})
    public IDAL getDal(Context context) throws Exception {
        Utils.checkNeptuneLiteService(context);
        if (this.dal != null) {
            return this.dal;
        }
        this.dal = Utils.loadDalDex(context);
        return this.dal;
    }
}
