// Replacement of the Jira REST client: an issue as the server names it.
package com.atlassian.jira.rest.client.api.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.net.URI;

@Getter
@AllArgsConstructor
public class BasicIssue {

    private final URI self;
    private final String key;
    private final Long id;
}
