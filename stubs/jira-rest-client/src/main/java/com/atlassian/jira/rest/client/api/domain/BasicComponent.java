// Replacement of the Jira REST client: a component.
package com.atlassian.jira.rest.client.api.domain;

import java.net.URI;

public class BasicComponent extends AddressableNamedEntity {

    public BasicComponent(URI self, Long id, String name) {
        super(self, id, name);
    }
}
