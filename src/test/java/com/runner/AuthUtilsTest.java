/*
 * Drives AuthUtils through the bridge for Facebook and SMS sign-in. Each outcome checked here
 * reaches the page as the error rule, FAILED, which comes from the first arguments that rules()
 * builds: window form1, success onOk with no arguments, failure onFail with "x". facebookLogin
 * starts the AuthUtils activity, which hands the page's permissions to LoginManager and finishes.
 * authSMS shows a confirmation-code dialog; prompt() opens it and returns it for the tests to fill
 * in or click.
 */
package com.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AuthUtilsTest extends AppTest {
    private static final String FAILED = "javascript:getWindow(\"form1\").onFail(\"x\")";

    /**
     * Only the last argument differs between the calls: a permission array for Facebook, a quoted
     * phone number for SMS.
     */
    private String rules(String last) {
        return "[\"form1\", \"onOk\", [], \"onFail\", [\"x\"], " + last + "]";
    }

    @Test
    public void facebookLoginAsksForThePagesPermissionsAndReportsTheCancel() throws Exception {
        exec("AuthUtils", "facebookLogin", rules("[\"email\", \"user_birthday\"]"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthUtils.class.getName(), started.getComponent().getClassName());

        // Robolectric only records the started intent, so the test builds the AuthUtils activity
        // from it itself.
        ActivityController<AuthUtils> login = Robolectric.buildActivity(AuthUtils.class, started).setup();
        // The page's permissions reach LoginManager in the order given.
        assertEquals(Arrays.asList("email", "user_birthday"), LoginManager.getInstance().permissions);
        assertTrue(login.get().isFinishing());
        assertEquals(FAILED, lastJs());
    }

    private MaterialDialog prompt(String number) throws Exception {
        exec("AuthUtils", "authSMS", rules("\"" + number + "\""));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Idles the main looper so that anything queued while the dialog opened runs before the
        // test goes on.
        lastJs();
        return dialog;
    }

    @Test
    public void aTypedCodeIsRefusedByTheSignIn() throws Exception {
        MaterialDialog dialog = prompt("+5511999999999");
        assertEquals("Código de Confirmação", dialog.getTitleView().getText().toString());
        dialog.getInputEditText().setText("123456");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(FAILED, lastJs());
    }

    @Test
    public void anEmptyCodeCallsTheErrorRule() throws Exception {
        MaterialDialog dialog = prompt("+5511999999999");
        // The page is reset first, so the FAILED checked below can only come from the click on an
        // empty code.
        webView.loadUrl("about:blank");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(FAILED, lastJs());
    }

    @Test
    public void aMalformedNumberCallsTheErrorRule() throws Exception {
        // A number without a leading '+' and with spaces and a dash fails at once: the error rule
        // is sent and the dialog is already closed.
        Dialog dialog = prompt("11 9999-9999");
        assertEquals(FAILED, lastJs());
        assertFalse(dialog.isShowing());
    }
}
