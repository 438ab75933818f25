// Stand-in of the host: gives the application-level credentials of a server.
package org.bravibex.tm.service.servers;

import java.util.Optional;

import org.bravibex.tm.domain.bugtracker.BugTracker;
import org.bravibex.tm.domain.servers.Credentials;
import org.springframework.stereotype.Service;

@Service
public class CredentialsProvider {

    private final StoredCredentialsManager storedCredentialsManager;

    public CredentialsProvider(StoredCredentialsManager storedCredentialsManager) {
        this.storedCredentialsManager = storedCredentialsManager;
    }

    public Optional<Credentials> getAppLevelCredentials(BugTracker server) {
        return Optional.ofNullable(storedCredentialsManager.unsecuredFindAppLevelCredentials(server.getId()));
    }
}
