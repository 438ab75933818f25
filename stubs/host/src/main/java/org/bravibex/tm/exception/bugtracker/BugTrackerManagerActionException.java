// Stand-in of the host: an action on a bug tracker failed.
package org.bravibex.tm.exception.bugtracker;

public class BugTrackerManagerActionException extends RuntimeException {

    public BugTrackerManagerActionException(Throwable cause) {
        super(cause);
    }
}
