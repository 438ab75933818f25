// Replacement of the Jira REST client: builds the fields of an issue input.
package com.atlassian.jira.rest.client.api.domain.input;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class IssueInputBuilder {

    private final Map<String, FieldInput> fields = new LinkedHashMap<>();

    public IssueInputBuilder() {
    }

    public IssueInputBuilder(String projectKey, Long issueTypeId) {
        setFieldValue("project", new ComplexIssueInputFieldValue(Map.of("key", projectKey)));
        setFieldValue("issuetype", new ComplexIssueInputFieldValue(Map.of("id", issueTypeId.toString())));
    }

    public IssueInputBuilder setSummary(String summary) {
        return setFieldValue("summary", summary);
    }

    public IssueInputBuilder setDescription(String description) {
        return setFieldValue("description", description);
    }

    public IssueInputBuilder setDueDate(DateTime date) {
        return setFieldValue("duedate", date.toString("yyyy-MM-dd"));
    }

    public IssueInputBuilder setFixVersionsNames(Iterable<String> names) {
        List<ComplexIssueInputFieldValue> versions = new ArrayList<>();
        names.forEach(name -> versions.add(new ComplexIssueInputFieldValue(Map.of("name", name))));
        return setFieldValue("fixVersions", versions);
    }

    public IssueInputBuilder setPriorityId(Long id) {
        return setFieldValue("priority", new ComplexIssueInputFieldValue(Map.of("id", id.toString())));
    }

    /**
     * The value is stored exactly as given in this stub, while the library's builder first passes
     * it through its value transformers and throws when none of them fits.
     */
    public IssueInputBuilder setFieldValue(String id, Object value) {
        return setFieldInput(new FieldInput(id, value));
    }

    public IssueInputBuilder setFieldInput(FieldInput fieldInput) {
        fields.put(fieldInput.getId(), fieldInput);
        return this;
    }

    public IssueInput build() {
        return new IssueInput(new LinkedHashMap<>(fields));
    }
}
