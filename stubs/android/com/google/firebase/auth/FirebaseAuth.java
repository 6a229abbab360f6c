// Stand-in for Firebase Auth's FirebaseAuth: Firebase Auth is not served by the registries, and it
// is a sign-in service; this plain stand-in lets the app's own sign-up flow run. It checks
// credentials against the codes PhoneAuthProvider issued in this process and contacts no server.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Process-wide sign-in state. */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private PhoneAuthCredential signedIn;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized void signOut() {
        signedIn = null;
    }

    /**
     * Succeeds when the credential's code is the one issued for its verification id, else fails
     * with FirebaseAuthInvalidCredentialsException.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        // Codes live only in this process's PhoneAuthProvider, so a code issued before the process
        // ended fails here; the real service checks codes on its server.
        String issued = credential == null
                ? null
                : PhoneAuthProvider.getInstance().issuedCode(credential.getVerificationId());
        if (issued == null || !issued.equals(credential.getSmsCode())) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The verification code does not match this verification"));
        }
        synchronized (this) {
            signedIn = credential;
        }
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }
}
