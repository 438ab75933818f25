/*
 * Groups the REST clients used against one Jira server behind a single owner. The constructor
 * hands the same base URI, authentication handler and HTTP client to every sub-client, and the
 * getters expose them. Because they all share that one HttpClient, closing this object ends the
 * transport for all of them. Callers should therefore use it in try-with-resources and drop the
 * sub-clients once it is closed.
 */
package org.bravibex.tm.plugin.workflow.automjira.extension;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;

import workflowautomjira.com.atlassian.jira.rest.client.api.AuthenticationHandler;
import workflowautomjira.com.atlassian.jira.rest.client.api.IssueRestClient;
import workflowautomjira.com.atlassian.jira.rest.client.api.ProjectRestClient;
import workflowautomjira.com.atlassian.jira.rest.client.api.SearchRestClient;

/**
 * The Jira client's issue, project and search clients, plus the plug-in's own extension client,
 * sharing one HTTP client that close() shuts.
 */
public class ExtendedJiraRestClient implements Closeable {

    /**
     * Created once per instance and owned by it; every sub-client, including the extended project
     * client inside extensionClient, sends through it.
     */
    private final HttpClient httpClient = HttpClient.newHttpClient();
    private final IssueRestClient issueClient;
    private final ProjectRestClient projectClient;
    private final SearchRestClient searchClient;
    private final ExtensionClient extensionClient;

    /**
     * The field initialiser has already run when this body starts, so httpClient is non-null
     * before the sub-clients receive it.
     */
    public ExtendedJiraRestClient(URI baseUri, AuthenticationHandler authenticationHandler) {
        this.issueClient = new IssueRestClient(baseUri, authenticationHandler, httpClient);
        this.projectClient = new ProjectRestClient(baseUri, authenticationHandler, httpClient);
        this.searchClient = new SearchRestClient(baseUri, authenticationHandler, httpClient);
        this.extensionClient = new ExtensionClient(baseUri, authenticationHandler, httpClient);
    }

    public IssueRestClient getIssueClient() {
        return issueClient;
    }

    public ProjectRestClient getProjectClient() {
        return projectClient;
    }

    public SearchRestClient getSearchClient() {
        return searchClient;
    }

    public ExtensionClient getExtensionClient() {
        return extensionClient;
    }

    @Override
    public void close() throws IOException {
        // Shuts the shared client, so none of the four sub-clients can send requests afterwards.
        httpClient.close();
    }
}
