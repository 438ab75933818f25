// Replacement of the Jira REST client: the filters of a create-meta request.
package com.atlassian.jira.rest.client.api;

import java.util.List;

public record GetCreateIssueMetadataOptions(List<String> projectKeys, List<String> issueTypeNames) {
}
