// Stand-in for Firebase Auth's AuthResult (com.google.firebase.auth.AuthResult): Firebase Auth is
// not served by the registries, and it is a sign-in service; this plain stand-in lets the app's own
// sign-up flow run. Nothing is called on it.
package com.google.firebase.auth;

/** The result of a successful sign-in. */
public interface AuthResult {
}
