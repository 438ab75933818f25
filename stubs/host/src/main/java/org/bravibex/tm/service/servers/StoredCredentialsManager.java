// Stand-in of the host: the stored credentials and authentication configurations of the servers.
package org.bravibex.tm.service.servers;

import org.bravibex.tm.domain.servers.AuthenticationProtocol;
import org.bravibex.tm.domain.servers.BasicAuthenticationCredentials;
import org.bravibex.tm.domain.servers.Credentials;
import org.bravibex.tm.domain.servers.OAuth2Credentials;
import org.bravibex.tm.service.spi.GenericServerOAuth2Conf;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class StoredCredentialsManager {

    private final JdbcTemplate jdbcTemplate;

    public StoredCredentialsManager(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public Credentials unsecuredFindAppLevelCredentials(long serverId) {
        return jdbcTemplate.query("select PROTOCOL, USERNAME, PASSWORD, TOKEN_TYPE, ACCESS_TOKEN from APP_LEVEL_CREDENTIALS where SERVER_ID = ?",
                row -> !row.next() ? null : AuthenticationProtocol.valueOf(row.getString(1)) == AuthenticationProtocol.OAUTH_2
                        ? new OAuth2Credentials(row.getString(4), row.getString(5))
                        : new BasicAuthenticationCredentials(row.getString(2), row.getString(3).toCharArray()), serverId);
    }

    public ServerAuthConfiguration unsecuredFindServerAuthConfiguration(long serverId) {
        return jdbcTemplate.query("select GRANT_TYPE from SERVER_OAUTH2_CONF where SERVER_ID = ?",
                row -> row.next() ? new GenericServerOAuth2Conf(row.getString(1)) : null, serverId);
    }
}
