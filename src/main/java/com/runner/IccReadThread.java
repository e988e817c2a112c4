package com.runner;

import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

/**
 * Polls card slot 0. It posts what = 1 with the ATR as hex text on success, or what = 0 with a
 * failure text after the timeout.
 */
class  IccReadThread extends Thread {

    // Polls the card slot once a second for up to ten seconds and reports the result to A920Utils.handler
    public void run() {
        super.run();

        long maxWaitingTime = A920Utils.limitTime;
        long elapsedTime = 0;

        // Interrupting the thread ends the loop. An exception is logged and waits like a poll
        // without a card, so the read still ends at the timeout.
        while (!Thread.interrupted()) {
            try {
                boolean isCardPresent = IccTest.getInstance().detect((byte) 0x00);
                Log.d("THREAD", "Thread was called " + elapsedTime);

                if (isCardPresent) {
                    Log.d("THREAD", "Cartao detectado");

                    byte[] resetResponse = IccTest.getInstance().init((byte) 0x00);

                    if (resetResponse == null) {
                        Log.e("ICC", "init ic card no response");
                        Message.obtain(A920Utils.handler, 0, "Cartão não lido.").sendToTarget();
                    } else {
                        String strAtr = convertByteToString(resetResponse);
                        // The card is closed once the reset response is read; the handler receives
                        // only the text.
                        IccTest.getInstance().close((byte) 0x00);

                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = strAtr;
                        A920Utils.handler.sendMessage(message);
                    }

                    // Leaves the loop once a card is seen; when init gave no response the error
                    // flow gets a not-read message.
                    break;
                }
            } catch (Exception e) {
                Log.e("ICC", "Icc Erro: " + e.getMessage());
            }
            // No card, or an error: checks at 0, 1000, … 10000 ms, which makes eleven detect
            // attempts before giving up.
            if (elapsedTime < maxWaitingTime){
                elapsedTime += 1000;
                SystemClock.sleep(1000);
            }else{
                Message.obtain(A920Utils.handler, 0, "Cartão não detectado.").sendToTarget();
                break;
            }
        }
    }

    /**
     * Two-digit uppercase hex separated by spaces, with a trailing space; {0x3B, 0x9F} becomes "3B
     * 9F ".
     */
    private String convertByteToString(byte[] byteArray) {
        StringBuilder doc = new StringBuilder();
        for (byte b : byteArray) {
            doc.append(String.format("%02X", b));
            doc.append(" ");
        }
        return doc.toString();
    }
}
