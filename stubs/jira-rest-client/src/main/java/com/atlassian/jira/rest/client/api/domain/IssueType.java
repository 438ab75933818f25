// Replacement of the Jira REST client: an issue type.
package com.atlassian.jira.rest.client.api.domain;

import lombok.Getter;

import java.net.URI;

/**
 * No equals is defined here, so two instances match only when they are the same object, unlike the
 * library's IssueType, which compares its fields.
 */
@Getter
public class IssueType extends AddressableNamedEntity {

    private final boolean isSubtask;
    private final String description;
    private final URI iconUri;

    public IssueType(URI self, Long id, String name, boolean isSubtask, String description, URI iconUri) {
        super(self, id, name);
        this.isSubtask = isSubtask;
        this.description = description;
        this.iconUri = iconUri;
    }
}
