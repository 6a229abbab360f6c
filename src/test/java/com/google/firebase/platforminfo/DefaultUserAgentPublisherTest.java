/*
 * Checks the component that DefaultUserAgentPublisher registers: it provides UserAgentPublisher,
 * depends on the set of LibraryVersion, and its factory turns that set into the user-agent string.
 * The container built by container answers only setOf, so a passing factory reads nothing else.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.inject.Provider;

import org.junit.Test;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DefaultUserAgentPublisherTest {

    @Test
    public void userAgentComponentJoinsTheLibraryVersionsOfItsContainer() {
        Component<UserAgentPublisher> component = DefaultUserAgentPublisher.component();
        assertTrue(component.getProvidedInterfaces().contains(UserAgentPublisher.class));
        assertTrue(component.getDependencies().contains(Dependency.setOf(LibraryVersion.class)));

        Set<LibraryVersion> two = new LinkedHashSet<>();
        two.add(LibraryVersion.create("name1", "1.0"));
        two.add(LibraryVersion.create("name2", "2.0"));
        // Each entry renders as name/version and entries are joined by one space; the
        // LinkedHashSet fixes name1 before name2.
        assertEquals("name1/1.0 name2/2.0", component.getFactory().create(container(two)).getUserAgent());
        // An empty set gives an empty string, with no stray space.
        assertEquals("", component.getFactory().create(container(Collections.<LibraryVersion>emptySet())).getUserAgent());
    }

    private static ComponentContainer container(final Set<LibraryVersion> libraries) {
        return new ComponentContainer() {
            @Override
            public <T> T get(Class<T> type) {
                // Any lookup but setOf throws and fails the test.
                throw new UnsupportedOperationException();
            }

            @Override
            public <T> Provider<T> getProvider(Class<T> type) {
                throw new UnsupportedOperationException();
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> Set<T> setOf(Class<T> type) {
                // Fails unless the factory asks for exactly LibraryVersion, which is also what
                // makes the cast below match.
                assertSame(LibraryVersion.class, type);
                return (Set<T>) libraries;
            }

            @Override
            public <T> Provider<Set<T>> setOfProvider(Class<T> type) {
                throw new UnsupportedOperationException();
            }
        };
    }
}
