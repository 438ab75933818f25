// Replacement of the Jira REST client: a version.
package com.atlassian.jira.rest.client.api.domain;

import java.net.URI;

public class Version extends AddressableNamedEntity {

    public Version(URI self, Long id, String name) {
        super(self, id, name);
    }
}
