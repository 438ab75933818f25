// Replacement of the Jira REST client: one page of a search: offset paging gives the total, Jira Cloud paging the next page token.
package com.atlassian.jira.rest.client.api.domain;

public class SearchResult {

    private final int total;
    private final Iterable<Issue> issues;
    private final String nextPageToken;

    public SearchResult(int total, Iterable<Issue> issues, String nextPageToken) {
        this.total = total;
        this.issues = issues;
        this.nextPageToken = nextPageToken;
    }

    public int getTotal() {
        return total;
    }

    public Iterable<Issue> getIssues() {
        return issues;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }
}
