// Replacement of the Jira REST client: a field of the create-meta; allowed values are objects of the domain where their type has one.
package com.atlassian.jira.rest.client.api.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class CimFieldInfo {

    private final String id;
    private final boolean required;
    private final String name;
    private final FieldSchema schema;
    private final Iterable<Object> allowedValues;
}
