// Stand-in of the host: the protocols a server can authenticate with.
package org.bravibex.tm.domain.servers;

public enum AuthenticationProtocol {
    BASIC_AUTH,
    OAUTH_2,
    TOKEN_AUTH
}
