/*
 * Wraps the terminal's IC card reader, obtained from A920Utils.iDal, as one shared instance
 * created on the first getInstance call. detect, init and close each log and swallow
 * IccDevException, so failures show up as false, null or nothing.
 */
package com.runner;

import android.util.Log;

import com.pax.dal.IIcc;
import com.pax.dal.exceptions.IccDevException;

class  IccTest {

    private static IccTest iccTest = null;
    private IIcc icc;

    private IccTest() throws Exception {
        icc = A920Utils.iDal.getIcc();
    }

    public static IccTest getInstance() throws Exception {
        if (iccTest == null) {
            iccTest = new IccTest();
        }
        return iccTest;
    }

    public boolean detect(byte slot) {
        boolean blnRtn = false;

        try {
            blnRtn = icc.detect(slot);

            Log.d("ICC", "ICC Detect OK");
        } catch (IccDevException e) {
            Log.e("ICC", "ICC Detect Erro: " + e.getMessage());
        }

        return blnRtn;
    }

    /**
     * Returns the card's reset response bytes, or null when init fails.
     */
    public byte[] init(byte slot) {
        byte[] resetResponse = null;

        try {
            Log.d("ICC", "ICC Init OK");

            resetResponse = icc.init(slot);
        } catch (IccDevException e) {
            Log.e("ICC", "ICC Init Erro: " + e.getMessage());
        }

        return resetResponse;
    }

    public void close(byte slot) {
        try {
            icc.close(slot);

            Log.d("ICC", "ICC Close OK");
        } catch (IccDevException e) {
            Log.e("ICC", "ICC Close Erro: " + e.getMessage());
        }
    }
}
