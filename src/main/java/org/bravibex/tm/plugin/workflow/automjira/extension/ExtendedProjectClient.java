/*
 * Collects every project of a Jira Cloud site by walking the paged project/search endpoint. Each
 * request is built from the base URI inherited from the parent client, and claim() blocks until
 * the response has been parsed. The results are gathered in server order into one list.
 */
package org.bravibex.tm.plugin.workflow.automjira.extension;

import java.net.URI;
import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.List;

import workflowautomjira.com.atlassian.jira.rest.client.api.AuthenticationHandler;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.BasicProject;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.Page;
import workflowautomjira.com.atlassian.jira.rest.client.internal.async.AbstractAsynchronousRestClient;
import workflowautomjira.com.atlassian.jira.rest.client.internal.json.JsonParseUtil;

/**
 * Projects of a Jira Cloud site, which lists them in pages.
 */
public class ExtendedProjectClient extends AbstractAsynchronousRestClient {

    public ExtendedProjectClient(URI baseUri, AuthenticationHandler authenticationHandler, HttpClient httpClient) {
        super(baseUri, authenticationHandler, httpClient);
    }

    /**
     * Asks project/search page after page, from startAt, until the page that says it is the last.
     */
    public List<BasicProject> fetchAllCloudProjects(long startAt, int maxResults) {
        List<BasicProject> projects = new ArrayList<>();
        Page<BasicProject> page;
        // start is the offset of the next page to ask for; it begins at the caller's startAt.
        long start = startAt;
        do {
            URI uri = uriBuilder("project/search").queryParam("startAt", start).queryParam("maxResults", maxResults).build();
            // optLong, optInt and optBoolean stand in for missing keys. Because isLast defaults to
            // true, a response without that flag ends the loop after a single page.
            page = getAndParse(uri, json -> new Page<>(json.optLong("startAt"), json.optInt("maxResults"),
                    JsonParseUtil.parseArray(json.optJSONArray("values"), JsonParseUtil::parseBasicProject), json.optBoolean("isLast", true))).claim();
            page.getValues().forEach(projects::add);
            // The next offset comes from the page the server returned, not from the requested
            // maxResults. For example, a reply of startAt 0 and maxResults 50 makes the next
            // request start at 50, even if 100 was asked for.
            start = page.getStartAt() + page.getMaxResults();
        } while (!page.isLast());
        return projects;
    }
}
