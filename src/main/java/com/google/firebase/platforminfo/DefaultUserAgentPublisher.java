/*
 * Produces the user-agent string "name/version name/version ..." from two sources. The
 * container-injected LibraryVersion set is joined once at construction. The process-wide
 * GlobalLibraryVersionRegistrar is read and joined on every getUserAgent call, so versions
 * registered later still appear. component() declares the set dependency and installs the factory
 * that pulls both sources from the container and the registrar singleton.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {
    private final String javaSDKVersionUserAgent;

    private final GlobalLibraryVersionRegistrar gamesSDKRegistrar;

    DefaultUserAgentPublisher(Set<LibraryVersion> set, GlobalLibraryVersionRegistrar registry) {
        // The injected set is flattened once here; the registry's set is read again on every call
        // to getUserAgent().
        this.javaSDKVersionUserAgent = toUserAgent(set);
        this.gamesSDKRegistrar = registry;
    }

    // Factory used when the component is created from the container
    static UserAgentPublisher lambda$component$0(ComponentContainer container) {
        // The container supplies every LibraryVersion registered as a set dependency, and the
        // registrar is the shared process-wide instance.
        return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
    }

    /**
     * Joins every entry as "name/version" separated by single spaces, with no trailing space. Two
     * entries give "x/1 y/2"; an empty set gives "".
     */
    private static String toUserAgent(Set<LibraryVersion> set) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<LibraryVersion> iterator = set.iterator();
        while (iterator.hasNext()) {
            LibraryVersion library = iterator.next();
            stringBuilder.append(library.getLibraryName());
            stringBuilder.append('/');
            stringBuilder.append(library.getVersion());
            // A space is appended only when another entry follows, which is what keeps the end
            // free of a trailing space.
            if (iterator.hasNext())
                stringBuilder.append(' ');
        }
        return stringBuilder.toString();
    }

    /**
     * Declaring Dependency.setOf tells the container to collect all LibraryVersion components
     * before the factory runs.
     */
    public static Component<UserAgentPublisher> component() {
        Component.Builder<UserAgentPublisher> builder = Component.builder(UserAgentPublisher.class);
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(DefaultUserAgentPublisher$$Lambda$1.lambdaFactory$());
        return builder.build();
    }

    @Override
    public String getUserAgent() {
        // The registry part and its joining space are added only when the registry has entries, so
        // the result never ends in a space.
        if (this.gamesSDKRegistrar.getRegisteredVersions().isEmpty())
            return this.javaSDKVersionUserAgent;
        // For example, injected "a/1" and a registry holding only b at 2 give "a/1 b/2".
        return this.javaSDKVersionUserAgent + " " + toUserAgent(this.gamesSDKRegistrar.getRegisteredVersions());
    }
}
