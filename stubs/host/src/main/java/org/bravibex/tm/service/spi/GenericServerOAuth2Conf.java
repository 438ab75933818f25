// Stand-in of the host: the OAuth 2 configuration of a server.
package org.bravibex.tm.service.spi;

import org.bravibex.tm.service.servers.ServerAuthConfiguration;

public record GenericServerOAuth2Conf(String grantType) implements ServerAuthConfiguration {

    public static boolean describesClientCredentialsGrant(ServerAuthConfiguration conf) {
        return conf instanceof GenericServerOAuth2Conf oauth2Conf && "client_credentials".equals(oauth2Conf.grantType());
    }
}
