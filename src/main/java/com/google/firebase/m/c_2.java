package com.google.firebase.m;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements h {
    private final String a;

    private final d_2 b;

    c_2(Set<f> set, d_2 registry) {
        // The injected set is flattened once here; the registry's set is read again on every call
        // to a().
        this.a = a(set);
        this.b = registry;
    }

    // Factory used when the component is created from the container
    static h access$000(com.google.firebase.components.e_2 container) {
        return new c_2(container.c(f.class), d_2.b());
    }

    /**
     * Joins every entry as "a()/b()" separated by single spaces, with no trailing space. Two
     * entries give "x/1 y/2"; an empty set gives "".
     */
    private static String a(Set<f> set) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<f> iterator = set.iterator();
        while (iterator.hasNext()) {
            f library = iterator.next();
            stringBuilder.append(library.a());
            stringBuilder.append('/');
            stringBuilder.append(library.b());
            if (iterator.hasNext())
                stringBuilder.append(' ');
        }
        return stringBuilder.toString();
    }

    public static com.google.firebase.components.d_2<h> b() {
        com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(h.class);
        builder.a(n.c(f.class));
        builder.a(b_2.a());
        return builder.b();
    }

    @Override
    public String a() {
        // The registry part and its joining space are added only when the registry has entries, so
        // the result never ends in a space.
        if (this.b.a().isEmpty())
            return this.a;
        return this.a + " " + a(this.b.a());
    }
}
