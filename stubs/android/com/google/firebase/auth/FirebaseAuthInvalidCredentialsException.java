// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: Firebase Auth is not served
// by the registries, and it is a sign-in service; this plain stand-in lets the app's own sign-up
// flow run.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** Thrown for a malformed phone number or a wrong verification code. */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    private static final long serialVersionUID = 1L;

    /**
     * Takes only a message; the real class is a FirebaseAuthException built from an error code and
     * a message.
     */
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
