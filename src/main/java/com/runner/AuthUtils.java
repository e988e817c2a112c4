/*
 * Runs two sign-in flows for a page shown in a WebView: Facebook login, and phone verification by
 * SMS code through Firebase. execute keeps the caller form, the success and error rule names and
 * their parameters in static fields. It then either starts a new instance of this activity for
 * Facebook, or starts SMS verification on the current instance. Because the Facebook login runs in
 * that separate instance, the statics are how it reaches the values set by the bridge's instance.
 * Each outcome goes back to the page as a javascript: call shaped getWindow("form").rule(params),
 * with the first and last characters of the parameter text stripped.
 */
package com.runner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthUtils extends Activity {
    private CallbackManager callbackManager;
    private static String formCaller;
    private static String successRule;
    private static String successParams;
    private static String errorRule;
    private static String errorParams;

    /**
     * Defaults to public_profile and email. It is static, so a list set by execute stays in force
     * for later logins in the same process.
     */
    private static Collection<String> paramsFacebookAuthorization = Arrays.asList("public_profile", "email");
    private boolean returnToken = true;
    ProfileTracker mProfileTracker = null;

    @SuppressLint("NewApi")
    public String execute(String action, JSONArray args) throws JSONException {
        String result = null;

        formCaller = args.get(0).toString();
        successRule = args.get(1).toString();
        successParams = args.get(2).toString();
        errorRule = args.get(3).toString();
        errorParams = args.get(4).toString();

        switch (action) {
            case "facebookLogin":

                // Quotes are removed before the outer characters are stripped. For example,
                // ["email","user_friends"] becomes [email,user_friends], then email,user_friends,
                // then two items after the comma split. trim applies to the whole string, not to
                // each item.
                String params = args.get(5).toString().replace("\"", "");

                // A JSON null at index 5 prints as the text "null". It becomes an empty string,
                // which keeps the current permission list.
                if ("null".equals(params)) {
                    params = "";
                } else {
                    params = params.substring(1, params.length() - 1);
                }

                // Verifica se as permissões não vieram vazias
                if (!params.isEmpty()) {
                    paramsFacebookAuthorization = Arrays.asList(params.trim().split(","));
                }

                facebookLogin();
                break;
            case "authSMS":
                // The number is stored as given. If Firebase rejects a badly formatted number,
                // onVerificationFailed sends that error to the page's error rule.
                telephoneNumber = args.get(5).toString();
                startSmsValidate();
                break;
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        onSuccessFacebook(loginResult);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login calls the page's error rule with the error parameters.
                        // For example, errorParams ["x"] is passed as the argument "x".
                        app.executeJsOnWebView("javascript:getWindow(\"" + formCaller + "\")." + errorRule + "(" + errorParams.substring(1, errorParams.length() - 1) + ")");
                        finish();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        app.executeJsOnWebView("javascript:getWindow(\"" + formCaller + "\")." + errorRule + "(" + errorParams.substring(1, errorParams.length() - 1) + ")");

                        // Desloga se a autorização falhou com um token ainda ativo
                        if (exception instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut();
                        }
                        finish();
                    }
                });

        // Login starts as soon as the activity is created, using whatever permission list execute
        // last set.
        LoginManager.getInstance().logInWithReadPermissions(AuthUtils.this, paramsFacebookAuthorization);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK delivers its login result through this forward. Without it, none of the
        // callbacks registered in onCreate would run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests the user's own graph record with the fields set below. The raw response text is
     * then passed to the page as the first argument of the success rule.
     */
    private void onSuccessFacebook(LoginResult loginResult) {
        AccessToken accessToken = loginResult.getAccessToken();

        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            profile.getProfilePictureUri(200, 200);
        }

        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // The raw response is JSON text and is placed directly into the script as an
                // object expression, after the escaping done by toScriptLiteral.
                String json = toScriptLiteral(response.getRawResponse());
                try {
                    if (json == null) {
                        // A failed request has no raw response, and the page hears it through the error rule.
                        app.executeJsOnWebView("javascript:getWindow(\"" + formCaller + "\")." + errorRule + "(" + errorParams.substring(1, errorParams.length() - 1) + ")");
                    } else if (successParams.substring(1, successParams.length() - 1).isEmpty()) {
                        app.executeJsOnWebView("javascript:getWindow(\"" + formCaller + "\")." + successRule + "(" + json + ")");
                    } else {
                        app.executeJsOnWebView("javascript:getWindow(\"" + formCaller + "\")." + successRule + "(" + json + ", " + successParams.substring(1, successParams.length() - 1) + ")");
                    }
                } catch (Exception e) {
                    // Any failure while building or sending the script is only logged, so the page
                    // gets no callback in that case.
                    Log.e("FacebookUtils", "Erro ao tentar conectar");
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private static String toScriptLiteral(String json) {
        if (json == null) {
            return null;
        }
        return json.replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * Starts this class as a separate activity from the app's current context. That new instance
     * runs onCreate, which performs the actual login.
     */
    private void facebookLogin() {
        Intent fbIntent = new Intent(app.contexto, AuthUtils.class);
        fbIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            ((Activity) app.contexto).startActivity(fbIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            Log.e("FacebookUtils", ex.getStackTrace().toString());
        }
    }

    /**
     * Rebuilt on every startSmsValidate call. It must exist before phoneNumberVerification passes
     * it to Firebase.
     */
    private static PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    private FirebaseAuth mAuth;
    /**
     * Empty until onCodeSent stores an id. verifyPhoneNumber refuses to build a credential while
     * it is empty.
     */
    private static String verificationId = "";
    private static String telephoneNumber;

    /**
     * Created by promptSMSCode. onVerificationFailed dismisses it, so it relies on the dialog
     * having been shown by then.
     */
    private MaterialDialog showConfirm;

    /**
     * Shows an input dialog with a phone keypad. The typed code is handed to verifyPhoneNumber
     * when the user confirms.
     */
    public void promptSMSCode() {

        showConfirm = new MaterialDialog.Builder(app.contexto)
                .title("Código de Confirmação")
                .content("Código recebido via SMS")
                .inputType(InputType.TYPE_CLASS_PHONE)
                .input("Ex: 012345", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        verifyPhoneNumber(input.toString());
                    }
                })
                .theme(Theme.LIGHT).show();
    }

    /**
     * Signs out any current Firebase user, so each SMS run starts with no one signed in.
     */
    private void initFirebase() {
        mAuth = FirebaseAuth.getInstance();
        mAuth.signOut();
    }

    public void phoneNumberVerification() {
        // Asks Firebase to send a code to the stored number, with a 60-second timeout. State
        // changes are reported to mCallbacks.
        PhoneAuthProvider.getInstance(mAuth).verifyPhoneNumber(telephoneNumber, 60, TimeUnit.SECONDS, (Activity) app.contexto, mCallbacks);
    }

    private void verifyPhoneNumber(String code) {

        // If the code is empty, or no verification id has arrived yet, the page's error rule is
        // called and no sign-in is tried.
        if (!verificationId.equals("") && !code.equals("")) {

            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);

            signInWithPhoneAuthCredential(credential);

        } else {
            app.executeJsOnWebView("javascript:getWindow(\"" + formCaller + "\")." + errorRule + "(" + errorParams.substring(1, errorParams.length() - 1) + ")");
        }
    }

    public void startSmsValidate() {

        // The order matters: sign out, clear the old id, build the callbacks, start verification,
        // then show the code prompt.
        initFirebase();
        // The id of an earlier run is dropped, so only the code sent for this number is checked.
        verificationId = "";

        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            /**
             * @param phoneAuthCredential
             * Se o servidor conseguir autenticar automaticamente sem uma interferencia do usuário
             */
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                Log.d("AuthUtils", "onVerificationCompleted:" + phoneAuthCredential);
            }

            /**
             * @param e
             * Tentativa malsucedida da autenticação
             */
            @Override
            public void onVerificationFailed(FirebaseException e) {

                Log.e("AuthUtils", "Erro ao validar: " + e);

                // Checked first, so an error whose text mentions E.164 goes to the page's error
                // rule and not to the alert branch below.
                if (e.toString().contains("E.164")) {
                    showConfirm.dismiss();

                    app.executeJsOnWebView("javascript:getWindow(\"" + formCaller + "\")." + errorRule + "(" + errorParams.substring(1, errorParams.length() - 1) + ")");

                } else if (e instanceof FirebaseAuthInvalidCredentialsException || e instanceof FirebaseAuthException) {
                    // Invalid request
                    showConfirm.dismiss();

                    // Other Firebase auth errors show an alert in the form's window about the
                    // certificate SHA fingerprint, and the error rule is not called.
                    app.executeJsOnWebView("javascript:getWindow(\"" + formCaller + "\").alert('Você deve definir uma impressão digital do certificado SHA no seu console do Firebase.')");

                } else {
                    showConfirm.dismiss();

                    app.executeJsOnWebView("javascript:getWindow(\"" + formCaller + "\")." + errorRule + "(" + errorParams.substring(1, errorParams.length() - 1) + ")");

                }
            }

            /**
             * @param verificationId
             * @param token
             * O código foi enviado por SMS.
             * Salvamos o verificationId que será usado para criar um PhoneAuthCredential.
             */
            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {

                Log.d("AuthUtils", "Verification ID:" + verificationId);

                // The parameter shadows the static field, so the class name is needed to store the
                // id.
                AuthUtils.verificationId = verificationId;
            }
        };

        phoneNumberVerification();
        promptSMSCode();
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {

        // On success the success rule gets only the stored success parameters. No user data from
        // the sign-in result is passed to the page.
        mAuth.signInWithCredential(credential).addOnCompleteListener((Activity) app.contexto, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {

                if (task.isSuccessful()) {

                    Log.d("AuthUtils", "signInWithCredential:success");

                    app.executeJsOnWebView("javascript:getWindow(\"" + formCaller + "\")." + successRule + "(" + successParams.substring(1, successParams.length() - 1) + ")");

                    task.getResult().getUser();

                } else {

                    Log.w("AuthUtils", "signInWithCredential:failure", task.getException());

                    app.executeJsOnWebView("javascript:getWindow(\"" + formCaller + "\")." + errorRule + "(" + errorParams.substring(1, errorParams.length() - 1) + ")");
                }
            }
        });
    }
}
