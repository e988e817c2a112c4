/*
 * Wraps the terminal's magnetic reader from A920Utils.iDal in one lazily created shared instance
 * and turns each device exception into a log line instead of throwing it.
 */
package com.runner;

import android.util.Log;

import com.pax.dal.IMag;
import com.pax.dal.entity.TrackData;
import com.pax.dal.exceptions.MagDevException;

class MagTest {
    private static MagTest magTest;
    private IMag iMag;

    private MagTest() throws Exception{
        iMag = A920Utils.iDal.getMag();
    }

    /**
     * Created on the first call; if getMag throws, magTest stays null and the next call tries
     * again.
     */
    public static MagTest getInstance() throws Exception {
        if (magTest == null)
        {
            magTest = new MagTest();
        }

        return magTest;
    }

    public  void open() {
        try {
            iMag.open();
            Log.d("MAG","MAG Open OK");
        } catch (MagDevException e) {
            Log.e("MAG","MAG Open Erro: "+e.getMessage());
        }
    }

    public  void close() {
        try
        {
            iMag.close();
            Log.d("MAG","MAG Close OK");
        } catch (MagDevException e) {
            Log.e("MAG","MAG Close Erro: "+e.getMessage());
        }
    }

    public  void reset() {
        try
        {
            iMag.reset();
            Log.d("MAG","MAG Reset OK");
        } catch (MagDevException e) {
            Log.e("MAG","MAG Reset Erro: "+e.getMessage());
        }
    }

    /**
     * Returns false when the device call throws, the same as when no card was swiped.
     */
    public  boolean isSwiped() {
        boolean isSwipped = false;
        try
        {
            isSwipped = iMag.isSwiped();
            Log.d("MAG","MAG Swipe OK");
        }catch (MagDevException e)
        {
            Log.e("MAG","MAG Swipe Erro: "+e.getMessage());
        }
        return isSwipped;
    }

    /**
     * Returns null when the read throws, and MagReadThread handles that through its error path.
     */
    public  TrackData read()
    {
        TrackData trackData = null;
        try
        {
            trackData = iMag.read();
            Log.d("MAG","MAG Read OK");
        } catch (MagDevException e)
        {
            Log.e("MAG","MAG Read Erro: "+e.getMessage());
        }

        return trackData;
    }
}
