package com.google.firebase.m;

/**
 * Publishes the user agent: the "name/version" entries of the libraries in use.
 */
public interface h {

    /**
     * The user-agent string.
     */
    String a();
}
