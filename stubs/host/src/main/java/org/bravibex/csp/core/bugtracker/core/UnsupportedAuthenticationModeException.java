// Stand-in of the host: a bug tracker's authentication protocol is not supported.
package org.bravibex.csp.core.bugtracker.core;

public class UnsupportedAuthenticationModeException extends RuntimeException {

    public UnsupportedAuthenticationModeException(String protocol) {
        super(protocol);
    }
}
