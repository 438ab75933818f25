// Replacement of the Jira REST client: an issue type of the create-meta, with its fields by id.
package com.atlassian.jira.rest.client.api.domain;

import lombok.Getter;

import java.net.URI;
import java.util.Map;

@Getter
public class CimIssueType extends IssueType {

    private final Map<String, CimFieldInfo> fields;

    public CimIssueType(URI self, Long id, String name, boolean isSubtask, String description, URI iconUri, Map<String, CimFieldInfo> fields) {
        super(self, id, name, isSubtask, description, iconUri);
        this.fields = fields;
    }
}
