/*
 * Signs a user up by phone number. It checks the entered name, email and ten-digit mobile, then
 * asks Firebase phone authentication for a code. Once a code is known, it posts the details to the
 * server and hands the code to an HTTP service. Firebase callbacks built in setupCallbacks drive
 * the flow: onCodeSent stores the verification id and shows the code view, and
 * onVerificationCompleted stores the credential, posts through requestOtp and signs in. A
 * waiting-for-SMS flag in the preference store lets a relaunch reopen the code view.
 */
package com.fendabex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.fendabex.app.MyApplication;
import com.fendabex.notification.Logger;
import com.fendabex.service.HttpService;
import com.fendabex.prefs.PreferenceStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Signup extends AppCompatActivity implements View.OnClickListener {

    private EditText usernameInput, emailInput, mobileInput, otpInput;

    private TextView editMobileLabel;

    private ProgressBar progressBar;

    private Button verifyOtpButton;

    /**
     * smsLayout holds the details form and otpLayout the code entry. The flow toggles them so only
     * one shows at a time, with editMobileLayout shown alongside the code view.
     */
    private LinearLayout smsLayout, otpLayout, editMobileLayout;

    /**
     * mobile, name and email hold the last validated form values, and otp holds the code taken
     * from a completed credential. getParams posts all four.
     */
    private String
            mobile = "",
            name = "",
            email = "",
            otp = "";

    private static String logTag = Signup.class.getSimpleName();
    private static String sanitizeLogTag = Signup.class.getSimpleName();

    private PreferenceStore sessionManager;

    private Tracker tracker;


    private FirebaseAuth firebaseAuth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * Null until the first onCodeSent. Once set, later requests pass it so Firebase resends a
     * code.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken = null;
    /**
     * Set by the code-sent callback; a typed code is checked against it.
     */
    private String verificationId;

    /**
     * Set only in onVerificationCompleted. While it is null and a verification id exists, a typed
     * code is checked with Firebase instead of going to the HTTP service.
     */
    PhoneAuthCredential credential;

    @Override
    public void onClick(View v) {
        // The request button validates the form and starts verification, the edit button goes back
        // to the form, and the verify button submits the typed code.
        switch (v.getId()) {
            case R.id.btn_request_sms:
                validateAndRequestOtp();
                break;
            case R.id.btn_edit_mobile:
                // Going back to the form also clears the waiting flag, so a relaunch no longer
                // reopens the code view.
                smsLayout.setVisibility(View.VISIBLE);
                otpLayout.setVisibility(View.GONE);
                editMobileLayout.setVisibility(View.GONE);
                sessionManager.setWaitingForSms(false);
                break;
            case R.id.btn_verify_otp:
                verifyEnteredOtp();
                break;
            default:
                break;
        }
    }

    // Request for validation
    private void requestOtp() {
        // Showing progress dialog before making volley request
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // Both listeners dismiss this dialog; the success one before it parses the body.
        progressDialog.setMessage("Authenticating...");
        progressDialog.show();

        // Create volley POST request
        Request<String> otpRequest = new StringRequest(Request.Method.POST,
                "https://merchant.example/request_sms.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(logTag, "OTP response -> " + response);

                        progressDialog.dismiss();
                        try {
                            // The reply must be JSON holding a boolean error and a string message.
                            // A body that is not JSON, or lacks either key, raises JSONException,
                            // which the catch reports as a toast.
                            JSONObject obj = new JSONObject(response);
                            // check for error
                            boolean error = obj.getBoolean("error");
                            String message = obj.getString("message");

                            if (!error) {
                                // Marking the wait lets onCreate reopen the code view if the
                                // activity is recreated.
                                sessionManager.setWaitingForSms(true);
                                otpInput.setVisibility(View.VISIBLE);
                                otpLayout.setVisibility(View.VISIBLE);
                                smsLayout.setVisibility(View.GONE);
                                editMobileLabel.setText(sessionManager.getMobileNumber());
                                editMobileLayout.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                                // When the code already came from a credential, it is filled in
                                // and submitted at once. credential is set by then, so
                                // verifyEnteredOtp goes straight to the HTTP service.
                                if (!TextUtils.isEmpty(otp)) {
                                    otpInput.setText(otp);
                                    verifyEnteredOtp();
                                }
                            } else {
                                // Error in request OTP request
                                Toast.makeText(getApplicationContext(), "Error: " + message, Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                            }
                            // The spinner shown by validateAndRequestOtp is hidden on every path:
                            // success, server error, bad JSON and network error.
                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and timeouts land here. No layout changes, so the user
                        // stays on the same view and can try again.
                        Logger.error(logTag, "Error: " + error.getMessage());
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),
                                error.getMessage(), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                }) {
            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                // The form body carries the fields validateAndRequestOtp stored and the code from
                // the credential. firebase_id comes from the preference store, and only the keys
                // are logged.
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("email", email);
                params.put("mobile", mobile);
                params.put("otp", otp);
                params.put("firebase_id", sessionManager.getFcmId());

                Logger.error(logTag, "Posting params: " + params.keySet());

                return params;
            }

        };

        // A 20000 ms timeout, zero retries and a backoff multiplier of 1, so a slow server
        // produces a single error callback after about 20 seconds.
        otpRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1));

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(otpRequest);
    }

    /**
     * Method to verify mMobile Number and validate the fields
     */
    private void validateAndRequestOtp() {
        // The trimmed values are kept in fields, because getParams reads them later when
        // requestOtp posts.
        name = usernameInput.getText().toString().trim();
        email = emailInput.getText().toString().trim();
        mobile = mobileInput.getText().toString().trim();

        // Check if user has filled all details
        if (name.length() == 0 || email.length() == 0) {
            // Only emptiness is checked for name and email. The mobile's format is checked next.
            Toast.makeText(getApplicationContext(),
                                 "Please enter your details", Toast.LENGTH_SHORT)
                    .show();

            return;
        }
        // Check for mMobile pattern
        if (isValidMobile(mobile)) {
            progressBar.setVisibility(View.VISIBLE);
            // The raw ten-digit number is stored and shown on the code view, while Firebase
            // receives the formatted one. For 0700000001 the formatter drops the leading 0 and,
            // with nine digits left, gives +254700000001.
            sessionManager.setMobileNumber(mobile);
            sendVerificationCode(sanitizePhoneNumber(mobile));
            Logger.debug(sanitizeLogTag, "@sanitize: " + sanitizePhoneNumber(mobile));
        } else {
            Toast.makeText(getApplicationContext(),
                                 "Please enter valid mobile number", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void verifyEnteredOtp() {
        // This local otp hides the field of the same name. The field is filled only from a
        // credential.
        String otp = otpInput.getText().toString().trim();

        if (!otp.isEmpty()) {
            // A code typed before any was retrieved is checked with Firebase first. Once it signs
            // in, it goes on as a retrieved code would, to the server with the details.
            if (credential == null && verificationId != null) {
                final PhoneAuthCredential typed = PhoneAuthProvider.getCredential(verificationId, otp);
                firebaseAuth.signInWithCredential(typed).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Hands the typed credential to the same callback as an automatic
                            // completion. That stores it in credential and runs a second sign-in
                            // with it.
                            verificationCallbacks.onVerificationCompleted(typed);
                        } else {
                            Toast.makeText(getApplicationContext(), "Invalid code entered...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                return;
            }
            // Start HTTP service to verify OTP
            Intent httpService = new Intent(getApplicationContext(), HttpService.class);
            // Reached when a credential exists, or when no code has been sent yet, so
            // verificationId is still null.
            httpService.putExtra("otp", otp);
            startService(httpService);

            // Disable verify button and enable it after 10 seconds
            verifyOtpButton.setEnabled(false);
            // The button stays disabled for 10000 ms, so repeated presses cannot start the service
            // again within that window.
            final Timer t = new Timer();
            t.schedule(new TimerTask(){
                public void run() {
                    // Its one task done, the timer's thread ends.
                    t.cancel();
                    // The timer runs its task on its own background thread, so re-enabling goes
                    // through the UI thread, where views may be touched.
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            verifyOtpButton.setEnabled(true);
                        }
                    });
                }
            }, 10000);

        } else {
            Toast.makeText(getApplicationContext(),
                                 "Please enter the OTP", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * function to verify mMobile pattern
     */
    private static boolean isValidMobile(String mobile) {
        // Accepts exactly ten ASCII digits. 0700000001 passes, while +254700000001 or an
        // eleven-digit number fails.
        return mobile.matches("^[0-9]{10}$");
    }

    // Phone Number Authentication
    private void sendVerificationCode(String mobile) {
        Logger.debug(logTag, "mMobile: " + mobile);
        // The first request has no token. After onCodeSent has stored one, the same request passes
        // it so a new code is sent. Both forms give Firebase a two-minute timeout and tie the
        // callbacks to this activity.
        if (resendToken == null) {
            // Verify phone number
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    mobile,
                    2,
                    TimeUnit.MINUTES,
                    this,
                    verificationCallbacks);
        } else {
            // Resend code
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    mobile,
                    2,
                    TimeUnit.MINUTES,
                    this,
                    verificationCallbacks,
                    resendToken);
        }
    }
    private void signInWithCredential(PhoneAuthCredential credential) {
        // Signs in with the credential and only logs the outcome. Nothing here changes the screen
        // or the stored state.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Logger.debug(logTag, "@otp successful: ");
                        } else {
                            // Sign in failed, log a message
                            String message = "Something is wrong, we will fix it soon...";
                            // The logged message tells an invalid code apart from any other
                            // sign-in failure.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                message = "Invalid code entered...";
                            }
                            Logger.debug(logTag, "@otp error: " + message);
                        }
                    }
                });
    }

    private void setupCallbacks() {
        // Must be built before any verification request, because sendVerificationCode and
        // verifyEnteredOtp both use it. onCreate builds it last, before any click can arrive.
        verificationCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        Log.d(logTag, "onVerificationCompleted:" + credential);
                        // Stored before requestOtp, so that when the server reply auto-submits the
                        // code, verifyEnteredOtp takes the HTTP service branch.
                        Signup.this.credential = credential;
                        // getSmsCode is null when verification completes without an SMS code, as
                        // in instant verification. Then no server request is made, only the
                        // sign-in below.
                        if (credential.getSmsCode() != null) {
                            otp = credential.getSmsCode();
                            requestOtp();
                        }
                        Logger.debug(sanitizeLogTag, "@mOtpCode--: " + (TextUtils.isEmpty(otp) ? "empty" : "received"));
                        signInWithCredential(credential);

                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        Log.w(logTag, "onVerificationFailed", e);

                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            Log.i(logTag, "onVerificationFailed: " + e);
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            Log.i(logTag, "onVerificationFailed: " + e);
                        }
                        // Every failure kind ends the same way: the reason is shown and the
                        // spinner hidden.
                        Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        Log.d(logTag, "onCodeSent:" + verificationId);
                        Log.d(logTag, "onResendToke:" + token);

                        // Save verification ID and resending token so we can use them later
                        resendToken = token;
                        Signup.this.verificationId = verificationId;
                        // The code view is shown now, for a code that is not retrieved to be
                        // typed in; a retrieved one fills it in.
                        otpLayout.setVisibility(View.VISIBLE);
                        smsLayout.setVisibility(View.GONE);
                        editMobileLabel.setText(sessionManager.getMobileNumber());
                        editMobileLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // The id and token are also written to the preference store under fixed
                        // keys, the token in its string form.
                        sessionManager.saveString("authVerificationId", verificationId);
                        sessionManager.saveString("authResendToken", token.toString());
                    }
                };
    }

    /**
     * Formats a number for Firebase. It strips one leading 0, then one leading +, removes spaces,
     * and prefixes +254 when one to nine characters remain.
     */
    public String sanitizePhoneNumber(String msisdn) {

        String formattedMSISDN = "";

        try {

            if (msisdn.substring(0, 1).equals("0")) {
                msisdn = msisdn.substring(1);
            }

            if (msisdn.substring(0, 1).equals("+")) {
                msisdn = msisdn.substring(1);
            }

            Logger.debug(sanitizeLogTag, "@phoneSanitize: memberMSISDN: " + msisdn);

            String sanitizeMSISDN = msisdn.replaceAll("word(" + "[^0-9\\s]" + ")", msisdn);
            formattedMSISDN = sanitizeMSISDN.replace(" ", "");

            Logger.debug(sanitizeLogTag, "@phoneSanitize: sanitizeMSISDN: " + sanitizeMSISDN);
            Logger.debug(sanitizeLogTag, "@phoneSanitize: formattedMSISDN: " + formattedMSISDN);

            if (formattedMSISDN.substring(0, 1).equals("0") && formattedMSISDN.length() == 10) {
                formattedMSISDN = formattedMSISDN.substring(0, 1);
            }

            Logger.debug(sanitizeLogTag, "@phoneSanitize: formattedMSISDN: " + formattedMSISDN);

            if (formattedMSISDN.length() <= 9 && formattedMSISDN.length() > 0) {
                formattedMSISDN = "+254" + formattedMSISDN;
            }


        } catch (Exception exc) {

            // An empty input makes the first substring throw. The exception is only logged, and an
            // empty string is returned, since formattedMSISDN has not been changed yet.
            Logger.debug(sanitizeLogTag, "@phoneSanitize exc.getMessage(): " + exc.getMessage());
        }

        return formattedMSISDN;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // Any existing Firebase session is signed out before a new phone verification can start.
        FirebaseAuth.getInstance().signOut();

        firebaseAuth = FirebaseAuth.getInstance();

        tracker = ((MyApplication) getApplication()).getTracker();
        // Reporting screen views
        tracker.setScreenName("SignUp");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        usernameInput = findViewById(R.id.username);
        emailInput = findViewById(R.id.email);
        mobileInput = findViewById(R.id.mobile);
        otpInput = findViewById(R.id.inputOtp);
        Button sendOtpButton = findViewById(R.id.btn_request_sms);
        verifyOtpButton = findViewById(R.id.btn_verify_otp);

        progressBar = findViewById(R.id.progressBar);

        ImageButton editMobileButton = findViewById(R.id.btn_edit_mobile);

        editMobileLabel = findViewById(R.id.txt_edit_mobile);

        editMobileLayout = findViewById(R.id.layout_edit_mobile);
        smsLayout = findViewById(R.id.layout_sms);
        otpLayout = findViewById(R.id.layout_otp);

        editMobileButton.setOnClickListener(this);
        sendOtpButton.setOnClickListener(this);
        verifyOtpButton.setOnClickListener(this);

        // Hide otp layout
        otpLayout.setVisibility(View.GONE);
        // Hide edit layout
        editMobileLayout.setVisibility(View.GONE);

        sessionManager = new PreferenceStore(this);

        // Check if user is already logged in or not
        if (sessionManager.isLoggedIn()) {
            // User is already logged in. Take him to main activity
            Intent intent = new Intent(Signup.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // finish does not end onCreate, so the setup below still runs for this closing
            // instance.
            finish();
        }

        // Show otp input layout if waiting for sms
        if (sessionManager.isWaitingForSms()) {
            // Restores the code view after a recreation while a code is expected. The flag is set
            // when the server accepts the request and cleared by the edit button.
            otpLayout.setVisibility(View.VISIBLE);
            otpInput.setVisibility(View.VISIBLE);
            editMobileLabel.setText(sessionManager.getMobileNumber());
            editMobileLayout.setVisibility(View.VISIBLE);
            smsLayout.setVisibility(View.GONE);
        }

        Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        setupCallbacks();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.debug(logTag, "Setting screen mName: SignUp");
        // Reporting screen views
        tracker.setScreenName("SignUp");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
