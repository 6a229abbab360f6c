// Stand-in for Firebase Auth's PhoneAuthProvider: Firebase Auth is not served by the registries,
// and it is a sign-in service; this plain stand-in lets the app's own sign-up flow run. It sends no
// SMS: it issues a random code, keeps it as the SMS's text, and hands it back as SMS
// auto-retrieval would.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/** Starts phone-number verifications and remembers the code issued for each. */
public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    private final Map<String, String> codesByVerificationId = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();

    /** The code last sent, as the member's phone shows it in the SMS. */
    public static volatile String lastSms;

    /** Whether the phone hands the code back on its own (SMS auto-retrieval). */
    public static volatile boolean autoRetrieval = true;

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Timeout, unit and activity are ignored; the real provider waits up to the timeout for
     * auto-retrieval.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit,
            Activity activity, OnVerificationStateChangedCallbacks callbacks) {
        verify(phoneNumber, callbacks);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit,
            Activity activity, OnVerificationStateChangedCallbacks callbacks,
            ForceResendingToken token) {
        // The resend token is ignored, so a resend works like a first request and issues a new
        // code and verification id.
        verify(phoneNumber, callbacks);
    }

    /** The credential for a code typed in by hand. */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    String issuedCode(String verificationId) {
        return verificationId == null ? null : codesByVerificationId.get(verificationId);
    }

    private void verify(String phoneNumber, final OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{10,15}")) {
            final FirebaseAuthInvalidCredentialsException error =
                    new FirebaseAuthInvalidCredentialsException(
                            "Not an E.164 phone number: " + phoneNumber);
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(error);
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        final String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codesByVerificationId.put(verificationId, code);
        lastSms = code;
        final ForceResendingToken token = new ForceResendingToken();
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, token);
            }
        });
        if (autoRetrieval) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationCompleted(new PhoneAuthCredential(verificationId, code));
                }
            });
        }
    }

    /** Handed to onCodeSent; passing it back asks for the code to be sent again. */
    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    /** Receives the outcome of a verification on the main thread. */
    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
