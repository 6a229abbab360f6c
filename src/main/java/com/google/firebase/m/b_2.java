package com.google.firebase.m;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Makes the user-agent publisher (c_2) from a component container.
 */
public class b_2 {

    private b_2() {
    }

    public static ComponentFactory<h> a() {
        return new ComponentFactory<h>() {
            @Override
            public h create(ComponentContainer container) {
                return c_2.access$000(container);
            }
        };
    }
}
