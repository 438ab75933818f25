// Replacement of the Jira REST client: one page of a search: offset paging gives the total, Jira Cloud paging the next page token.
package com.atlassian.jira.rest.client.api.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class SearchResult {

    private final int total;
    private final Iterable<Issue> issues;
    private final String nextPageToken;
}
