package com.google.firebase.m;

import com.google.firebase.components.Dependency;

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
    static h access$000(com.google.firebase.components.ComponentContainer container) {
        return new c_2(container.setOf(f.class), d_2.b());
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

    public static com.google.firebase.components.Component<h> b() {
        com.google.firebase.components.Component.Builder<h> builder = com.google.firebase.components.Component.builder(h.class);
        builder.add(Dependency.setOf(f.class));
        builder.factory(b_2.a());
        return builder.build();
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
