/*
 * Static-only helper that copies any Iterable into a new mutable ArrayList in iteration order,
 * using Guava's Lists.
 */
package org.bravibex.tm.plugin.workflow.automjira.helpers;

import com.google.common.collect.Lists;

import java.util.List;

public final class Util {

    private Util() {
    }

    public static <T> List<T> toList(Iterable<T> iterable) {
        return Lists.newArrayList(iterable);
    }
}
