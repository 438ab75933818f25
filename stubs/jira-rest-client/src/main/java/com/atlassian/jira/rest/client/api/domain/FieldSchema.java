// Replacement of the Jira REST client: the schema of a field.
package com.atlassian.jira.rest.client.api.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class FieldSchema {

    private final String type;
    private final String items;
    private final String system;
    private final String custom;
    private final Long customId;
}
