// Replacement of the Jira REST client: the fields of an issue to create or update.
package com.atlassian.jira.rest.client.api.domain.input;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.Map;

@Getter
@AllArgsConstructor
public class IssueInput {

    private final Map<String, FieldInput> fields;
}
