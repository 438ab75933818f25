// Replacement of the Jira REST client: a project with its issue types.
package com.atlassian.jira.rest.client.api.domain;

import lombok.Getter;

import com.atlassian.jira.rest.client.api.OptionalIterable;

import java.net.URI;

@Getter
public class Project extends BasicProject {

    private final OptionalIterable<IssueType> issueTypes;

    public Project(URI self, String key, Long id, String name, OptionalIterable<IssueType> issueTypes) {
        super(self, key, id, name);
        this.issueTypes = issueTypes;
    }
}
