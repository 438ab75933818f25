// Replacement of the Jira REST client: an iterable that may be empty.
package com.atlassian.jira.rest.client.api;

import java.util.Collections;
import java.util.Iterator;

public class OptionalIterable<T> implements Iterable<T> {

    private final Iterable<T> iterable;

    public OptionalIterable(Iterable<T> iterable) {
        // Null becomes empty here, and without the real class's isSupported a caller cannot tell
        // an absent list from an empty one.
        this.iterable = iterable != null ? iterable : Collections.emptyList();
    }

    @Override
    public Iterator<T> iterator() {
        return iterable.iterator();
    }
}
