// Replacement of the Jira REST client: an issue as the server names it.
package com.atlassian.jira.rest.client.api.domain;

import java.net.URI;

public class BasicIssue {

    private final URI self;
    private final String key;
    private final Long id;

    public BasicIssue(URI self, String key, Long id) {
        this.self = self;
        this.key = key;
        this.id = id;
    }

    public URI getSelf() {
        return self;
    }

    public String getKey() {
        return key;
    }

    public Long getId() {
        return id;
    }
}
