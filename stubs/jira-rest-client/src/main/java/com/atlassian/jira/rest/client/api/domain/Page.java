// Replacement of the Jira REST client: one page of a paged answer.
package com.atlassian.jira.rest.client.api.domain;

public class Page<T> {

    private final long startAt;
    private final int maxResults;
    private final Iterable<T> values;
    private final boolean isLast;

    public Page(long startAt, int maxResults, Iterable<T> values, boolean isLast) {
        this.startAt = startAt;
        this.maxResults = maxResults;
        this.values = values;
        this.isLast = isLast;
    }

    public long getStartAt() {
        return startAt;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public Iterable<T> getValues() {
        return values;
    }

    public boolean isLast() {
        return isLast;
    }
}
