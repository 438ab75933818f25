// Replacement of the Jira REST client: an entity of the server with its REST link, id and name.
package com.atlassian.jira.rest.client.api.domain;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

import java.net.URI;

@Getter
@AllArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class AddressableNamedEntity {

    private final URI self;
    private final Long id;
    private final String name;
}
