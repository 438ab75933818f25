// Replacement of the Jira REST client: a project as listed.
package com.atlassian.jira.rest.client.api.domain;

import lombok.Getter;

import java.net.URI;

@Getter
public class BasicProject extends AddressableNamedEntity {

    private final String key;

    public BasicProject(URI self, String key, Long id, String name) {
        super(self, id, name);
        this.key = key;
    }
}
