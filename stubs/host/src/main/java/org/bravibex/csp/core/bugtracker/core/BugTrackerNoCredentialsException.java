// Stand-in of the host: a bug tracker has no credentials to connect with.
package org.bravibex.csp.core.bugtracker.core;

public class BugTrackerNoCredentialsException extends RuntimeException {

    public BugTrackerNoCredentialsException(String message, Throwable cause) {
        super(message, cause);
    }
}
