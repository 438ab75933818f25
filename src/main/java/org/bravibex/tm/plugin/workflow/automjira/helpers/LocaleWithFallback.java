/*
 * Static-only helper; the private constructor stops instances, and the one method hands the lookup
 * to Spring's LocaleContextHolder.
 */
package org.bravibex.tm.plugin.workflow.automjira.helpers;

import java.util.Locale;

import org.springframework.context.i18n.LocaleContextHolder;

public final class LocaleWithFallback {

    private LocaleWithFallback() {
    }

    /**
     * The locale bound to the current thread, or the JVM's default locale when none is bound.
     */
    public static Locale getLocaleWithFallback() {
        return LocaleContextHolder.getLocale();
    }
}
