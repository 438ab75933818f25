/*
 * Unchecked wrapper that carries a message together with the underlying cause.
 */
package org.bravibex.tm.plugin.workflow.automjira.exception;

public class AutomJiraException extends RuntimeException {

    public AutomJiraException(String message, Throwable cause) {
        super(message, cause);
    }
}
