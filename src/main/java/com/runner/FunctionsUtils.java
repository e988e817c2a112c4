/*
 * Runs device helper actions named by a string; the only action handled opens the soft keyboard
 * through app.imm.
 */
package com.runner;

import android.view.inputmethod.InputMethodManager;

import org.json.JSONArray;

public class FunctionsUtils {

    public FunctionsUtils(){}

    /**
     * startKeyBoard returns "", an unknown action the not-found text, and an exception its
     * message.
     */
    public String execute(String action, final JSONArray args) {
        String retValue;
        try {
            if (action.equals("startKeyBoard")) {
                startKeyBoard();
                retValue = "";
            } else {
                retValue = "Ação não encontrada";
            }
        }catch (Exception e){
            e.printStackTrace();
            retValue = e.getMessage();
        }

        return retValue;
    }

    /**
     * Toggles soft input with SHOW_FORCED. Any exception is logged and swallowed, so execute still
     * returns "".
     */
    public void startKeyBoard(){
        try{
            app.imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
