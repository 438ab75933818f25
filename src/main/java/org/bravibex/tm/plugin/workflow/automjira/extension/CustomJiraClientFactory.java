/*
 * Builds the plug-in's extended Jira client for a server URL and an authentication handler.
 */
package org.bravibex.tm.plugin.workflow.automjira.extension;

import java.net.URI;

import workflowautomjira.com.atlassian.jira.rest.client.api.AuthenticationHandler;
import workflowautomjira.jakarta.ws.rs.core.UriBuilder;

public class CustomJiraClientFactory {

    /**
     * A client of the server at the given URL, whose REST API is under /rest/api/2.
     */
    public ExtendedJiraRestClient create(URI serverUri, AuthenticationHandler authenticationHandler) {
        // path() appends below whatever path the server URI already has, so a server at /jira gets
        // a base of /jira/rest/api/2.
        URI baseUri = UriBuilder.fromUri(serverUri).path("rest/api/2").build();
        return new ExtendedJiraRestClient(baseUri, authenticationHandler);
    }
}
