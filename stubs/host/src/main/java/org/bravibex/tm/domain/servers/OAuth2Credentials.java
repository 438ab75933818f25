// Stand-in of the host: an OAuth 2 access token.
package org.bravibex.tm.domain.servers;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class OAuth2Credentials implements Credentials {
    private final String tokenType;
    private final String accessToken;

    @Override
    public AuthenticationProtocol getImplementedProtocol() {
        return AuthenticationProtocol.OAUTH_2;
    }
}
