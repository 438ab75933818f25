// Stand-in of the host: how a server is configured to authenticate.
package org.bravibex.tm.service.servers;

public interface ServerAuthConfiguration {
}
