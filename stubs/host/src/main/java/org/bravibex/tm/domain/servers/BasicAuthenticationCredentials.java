// Stand-in of the host: a user name and password.
package org.bravibex.tm.domain.servers;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class BasicAuthenticationCredentials implements Credentials {
    private final String username;
    private final char[] password;

    @Override
    public AuthenticationProtocol getImplementedProtocol() {
        return AuthenticationProtocol.BASIC_AUTH;
    }
}
