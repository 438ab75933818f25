// Replacement of the Jira REST client: an entity of the server with its REST link, id and name.
package com.atlassian.jira.rest.client.api.domain;

import java.net.URI;

public abstract class AddressableNamedEntity {

    private final URI self;
    private final Long id;
    private final String name;

    protected AddressableNamedEntity(URI self, Long id, String name) {
        this.self = self;
        this.id = id;
        this.name = name;
    }

    public URI getSelf() {
        return self;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
