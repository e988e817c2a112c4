/*
 * Checks three app-level bridge jobs: FunctionsUtils opens the soft keyboard and answers an
 * unknown action with the not-found text, App.goBack with no page history asks the page to close
 * the app, and App.exit finishes the activity and kills the process.
 */
package com.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class AppJobsTest extends AppTest {
    @Test
    public void showsTheKeyboardAndAnswersOnlyUnknownActionsAsNotFound() throws Exception {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // startKeyBoard answers with an empty string, not null, and the keyboard is shown by the
        // time exec returns.
        assertEquals("", exec("FunctionsUtils", "startKeyBoard", "[]"));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertEquals("Ação não encontrada", exec("FunctionsUtils", "nothing", "[]"));
    }

    @Test
    public void goBackWithoutHistoryClosesTheApp() throws Exception {
        exec("App", "goBack", "[]");
        assertEquals("javascript:closeApp();", lastJs());
    }

    @Test
    public void exitFinishesTheActivity() throws Exception {
        exec("App", "exit", "[]");
        assertTrue(activity.isFinishing());
        // ShadowProcess only records the kill, so the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
