package com.google.firebase.m;

/**
 * One library in the user agent: its name and its version.
 */
public abstract class f {

    /**
     * The library's name.
     */
    public abstract String a();

    /**
     * The library's version.
     */
    public abstract String b();
}
