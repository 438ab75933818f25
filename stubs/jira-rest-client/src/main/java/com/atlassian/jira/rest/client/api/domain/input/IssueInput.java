// Replacement of the Jira REST client: the fields of an issue to create or update.
package com.atlassian.jira.rest.client.api.domain.input;

import java.util.Map;

public class IssueInput {

    private final Map<String, FieldInput> fields;

    public IssueInput(Map<String, FieldInput> fields) {
        this.fields = fields;
    }

    public Map<String, FieldInput> getFields() {
        return fields;
    }
}
