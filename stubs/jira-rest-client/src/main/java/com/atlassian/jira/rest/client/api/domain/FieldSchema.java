// Replacement of the Jira REST client: the schema of a field.
package com.atlassian.jira.rest.client.api.domain;

public class FieldSchema {

    private final String type;
    private final String items;
    private final String system;
    private final String custom;
    private final Long customId;

    public FieldSchema(String type, String items, String system, String custom, Long customId) {
        this.type = type;
        this.items = items;
        this.system = system;
        this.custom = custom;
        this.customId = customId;
    }

    public String getType() {
        return type;
    }

    public String getItems() {
        return items;
    }

    public String getSystem() {
        return system;
    }

    public String getCustom() {
        return custom;
    }

    public Long getCustomId() {
        return customId;
    }
}
