// Replacement of the Jira REST client: an issue with its summary.
package com.atlassian.jira.rest.client.api.domain;

import lombok.Getter;

import java.net.URI;

@Getter
public class Issue extends BasicIssue {

    private final String summary;

    public Issue(URI self, String key, Long id, String summary) {
        super(self, key, id);
        this.summary = summary;
    }
}
