// Replacement of the Jira REST client: the value of one field of an issue input.
package com.atlassian.jira.rest.client.api.domain.input;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class FieldInput {

    private final String id;
    private final Object value;
}
