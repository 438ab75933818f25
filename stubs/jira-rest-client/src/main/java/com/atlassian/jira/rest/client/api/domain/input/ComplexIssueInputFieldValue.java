// Replacement of the Jira REST client: a field value sent as a JSON object of its map.
package com.atlassian.jira.rest.client.api.domain.input;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.Map;

@Getter
@AllArgsConstructor
public class ComplexIssueInputFieldValue {

    private final Map<String, Object> valuesMap;
}
