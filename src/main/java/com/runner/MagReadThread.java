/*
 * Polls the card reader once per second until a card is swiped or the time limit passes. It posts
 * the outcome to A920Utils.handler: what 2 with the track text, or what 0 with a not-detected
 * message.
 */
package com.runner;

import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.pax.dal.entity.TrackData;

class MagReadThread extends Thread {
    @Override
    public void run() {
        super.run();
        long ms = 0;
        // ms counts the waited time. If the thread is interrupted, the loop ends without sending
        // any message.
        while (!Thread.interrupted()) {
            try {
                Log.d("Runnable", "Thread was  " + ms);
                if (MagTest.getInstance().isSwiped()) {
                    TrackData trackData = MagTest.getInstance().read();
                    if (trackData == null)
                        throw new Exception("Leitura sem dados.");

                    Log.d("Runnable", "Cartao detectado.");

                    String resStr = "";
                    // A swipe whose result code is 0 loops again at once, skipping the sleep and
                    // the time count below.
                    if (trackData.getResultCode() == 0) {
                        Log.d("Runnable", "1");
                        continue;
                    }
                    // Each set bit adds its track followed by ';', e.g. result code 0x03 gives
                    // track1;track2; and code 0x04 gives track3;.
                    if ((trackData.getResultCode() & 0x01) == 0x01)// track1 result
                    {
                        Log.d("Runnable", "2");
                        resStr += trackData.getTrack1() + ";";
                    }

                    if ((trackData.getResultCode() & 0x02) == 0x02)// track2 result
                    {
                        Log.d("Runnable", "3");
                        resStr += trackData.getTrack2() + ";";
                    }

                    if ((trackData.getResultCode() & 0x04) == 0x04)// track3 result
                    {
                        Log.d("Runnable", "4");
                        resStr += trackData.getTrack3() + ";";
                    }
                    Message.obtain(A920Utils.handler, 2, resStr).sendToTarget();
                    return;
                }
            } catch (Exception e) {
                // An error, or a read without data, waits like a poll without a swipe, so the read
                // still ends at the timeout.
                Log.e("MAG", "Erro Mag: " + e.getMessage());
            }
            // With limitTime 3000, the reader is polled at 0, 1000, 2000 and 3000 ms before the
            // timeout message is sent.
            if (ms < A920Utils.limitTime) {
                ms += 1000;
                SystemClock.sleep(1000);
            } else {
                Message.obtain(A920Utils.handler, 0, "Cartão não detectado.").sendToTarget();
                return;
            }
        }
    }
}
