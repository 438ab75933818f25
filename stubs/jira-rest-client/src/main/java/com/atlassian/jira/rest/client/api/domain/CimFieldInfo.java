// Replacement of the Jira REST client: a field of the create-meta; allowed values are objects of the domain where their type has one.
package com.atlassian.jira.rest.client.api.domain;

public class CimFieldInfo {

    private final String id;
    private final boolean required;
    private final String name;
    private final FieldSchema schema;
    private final Iterable<Object> allowedValues;

    public CimFieldInfo(String id, boolean required, String name, FieldSchema schema, Iterable<Object> allowedValues) {
        this.id = id;
        this.required = required;
        this.name = name;
        this.schema = schema;
        this.allowedValues = allowedValues;
    }

    public String getId() {
        return id;
    }

    public boolean isRequired() {
        return required;
    }

    public String getName() {
        return name;
    }

    public FieldSchema getSchema() {
        return schema;
    }

    public Iterable<Object> getAllowedValues() {
        return allowedValues;
    }
}
