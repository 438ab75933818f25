/*
 * Container for calls the bundled Jira client does not offer. It shares the parent client's base
 * URI, authentication handler and HTTP client. Right now that covers the extended project client,
 * which it builds with the same three arguments.
 */
package org.bravibex.tm.plugin.workflow.automjira.extension;

import java.net.URI;
import java.net.http.HttpClient;

import workflowautomjira.com.atlassian.jira.rest.client.api.AuthenticationHandler;
import workflowautomjira.com.atlassian.jira.rest.client.internal.async.AbstractAsynchronousRestClient;

/**
 * Calls that the Jira client lacks: any GET of the REST API parsed by the caller's parser, and the
 * extended project client.
 */
public class ExtensionClient extends AbstractAsynchronousRestClient {

    private final ExtendedProjectClient extendedProjectClient;

    public ExtensionClient(URI baseUri, AuthenticationHandler authenticationHandler, HttpClient httpClient) {
        super(baseUri, authenticationHandler, httpClient);
        // Receives the same HttpClient, so closing ExtendedJiraRestClient also stops this inner
        // client.
        this.extendedProjectClient = new ExtendedProjectClient(baseUri, authenticationHandler, httpClient);
    }

    public ExtendedProjectClient getExtendedProjectClient() {
        return extendedProjectClient;
    }
}
