// Replacement of the Jira REST client: one page of a paged answer.
package com.atlassian.jira.rest.client.api.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class Page<T> {

    private final long startAt;
    private final int maxResults;
    private final Iterable<T> values;
    private final boolean isLast;
}
