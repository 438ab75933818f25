// Replacement of the Jira REST client: builds the filters of a create-meta request.
package com.atlassian.jira.rest.client.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lacks the real builder's id filters and its fields expand option.
 */
public class GetCreateIssueMetadataOptionsBuilder {

    private final List<String> projectKeys = new ArrayList<>();
    private final List<String> issueTypeNames = new ArrayList<>();

    public GetCreateIssueMetadataOptionsBuilder withProjectKeys(String... keys) {
        projectKeys.addAll(Arrays.asList(keys));
        return this;
    }

    public GetCreateIssueMetadataOptionsBuilder withIssueTypeNames(String... names) {
        issueTypeNames.addAll(Arrays.asList(names));
        return this;
    }

    public GetCreateIssueMetadataOptions build() {
        return new GetCreateIssueMetadataOptions(List.copyOf(projectKeys), List.copyOf(issueTypeNames));
    }
}
