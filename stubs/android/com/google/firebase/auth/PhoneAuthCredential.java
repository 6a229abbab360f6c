// Stand-in for Firebase Auth's PhoneAuthCredential: Firebase Auth is not served by the registries,
// and it is a sign-in service; this plain stand-in lets the app's own sign-up flow run.
package com.google.firebase.auth;

/** A verification id paired with the SMS code offered for it. */
public class PhoneAuthCredential {

    private final String verificationId;

    private final String smsCode;

    /**
     * A plain class here; the real credential is an AuthCredential subclass.
     */
    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    String getVerificationId() {
        return verificationId;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
