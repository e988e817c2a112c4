/*
 * Routes string commands to push-messaging registration through the GCM registrar, using the
 * shared app context. Register and unregister store args 0 in app.reqId and return null. Only
 * getPushId returns a value, and every exception is printed and swallowed, so a failure also
 * yields null.
 */
package com.plugin.GCM;

import com.google.android.gcm.GCMRegistrar;
import com.runner.app;

import org.json.JSONArray;

public class PushPlugin {

    public String execute(String action, JSONArray args) {

        String dados = null;

        try {
            if (action.equals("register")) {
                app.reqId=args.getString(0);
                String idApp = args.getString(1);
                pushRegister(idApp);


            } else if (action.equals("unregister")) {
                app.reqId=args.getString(0);
                pushUnregister();

            } else if (action.equals("getPushId")) {

                dados = getPushId();

            }

        } catch (Exception e) {
            System.out.println(e);
        }


        return dados;
    }

    /**
     * idApp is passed to the registrar as the sender id for registration.
     */
    public static void pushRegister(String idApp) {
        try {
            GCMRegistrar.register(app.contexto, idApp);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public static String getPushId() {
        String id = "";

        try {
            // Returns the registration id the registrar has stored; the result stays empty if the
            // call throws.
            id = GCMRegistrar.getRegistrationId(app.contexto);
        } catch (Exception e) {
            System.out.println(e);
        }

        return id;

    }

    public static void pushUnregister() {
        try {
            GCMRegistrar.unregister(app.contexto);
            GCMRegistrar.onDestroy(app.contexto);


        } catch (Exception e) {
            System.out.println(e);
        }

    }


}
