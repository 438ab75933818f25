// Stand-in of the host: credentials of a server.
package org.bravibex.tm.domain.servers;

public interface Credentials {

    AuthenticationProtocol getImplementedProtocol();
}
