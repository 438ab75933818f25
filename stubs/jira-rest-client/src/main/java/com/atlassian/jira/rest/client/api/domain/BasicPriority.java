// Replacement of the Jira REST client: a priority.
package com.atlassian.jira.rest.client.api.domain;

import java.net.URI;

public class BasicPriority extends AddressableNamedEntity {

    public BasicPriority(URI self, Long id, String name) {
        super(self, id, name);
    }
}
