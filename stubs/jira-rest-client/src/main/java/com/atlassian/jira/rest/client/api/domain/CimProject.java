// Replacement of the Jira REST client: a project of the create-meta, with the issue types asked for.
package com.atlassian.jira.rest.client.api.domain;

import lombok.Getter;

import java.net.URI;

@Getter
public class CimProject extends BasicProject {

    private final Iterable<CimIssueType> issueTypes;

    public CimProject(URI self, String key, Long id, String name, Iterable<CimIssueType> issueTypes) {
        super(self, key, id, name);
        this.issueTypes = issueTypes;
    }
}
