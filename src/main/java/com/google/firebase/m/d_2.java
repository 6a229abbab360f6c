package com.google.firebase.m;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The process-wide registry of library versions, added to the user agent next to the ones the
 * components publish.
 */
public class d_2 {

    private static volatile d_2 instance;

    private final Set<f> libraries = new HashSet<f>();

    d_2() {
    }

    /**
     * The single instance, created on first use.
     */
    public static d_2 b() {
        d_2 registry = instance;
        if (registry == null) {
            synchronized (d_2.class) {
                registry = instance;
                if (registry == null) {
                    registry = new d_2();
                    instance = registry;
                }
            }
        }
        return registry;
    }

    /**
     * An unmodifiable copy of the registered libraries.
     */
    public Set<f> a() {
        synchronized (libraries) {
            return Collections.unmodifiableSet(new HashSet<f>(libraries));
        }
    }
}
