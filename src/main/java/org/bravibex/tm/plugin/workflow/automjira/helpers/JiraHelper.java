/*
 * Resolves the Atlassian cloud id of a bug tracker's site from an OAuth2 access token. It sends
 * one request to the accessible-resources endpoint and rejects error statuses. It then scans the
 * returned JSON array for the site whose URL matches the tracker's.
 */
package org.bravibex.tm.plugin.workflow.automjira.helpers;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.NoSuchElementException;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.bravibex.tm.domain.bugtracker.BugTracker;
import org.bravibex.tm.domain.servers.OAuth2Credentials;

import workflowautomjira.com.atlassian.jira.rest.client.api.RestClientException;
import workflowautomjira.org.codehaus.jettison.json.JSONArray;
import workflowautomjira.org.codehaus.jettison.json.JSONObject;

@Component
public class JiraHelper {

    /**
     * Fixed Atlassian endpoint that lists the sites an OAuth2 token can reach; it does not depend
     * on the tracker.
     */
    private static final URI ACCESSIBLE_RESOURCES_URI = URI.create("https://api.atlassian.com/oauth/token/accessible-resources");

    /**
     * Asks Atlassian which sites the access token reaches and returns the cloud id of the one whose
     * URL is the tracker's. NoSuchElementException when none is.
     */
    @SneakyThrows
    public String getCloudIdForOauth2ApiRequest(BugTracker bugTracker, OAuth2Credentials credentials) {
        // @SneakyThrows lets the checked IOException, InterruptedException and JSONException from
        // the steps below escape without being declared.
        HttpRequest request = HttpRequest.newBuilder(ACCESSIBLE_RESOURCES_URI)
                .header("Authorization", "Bearer " + credentials.getAccessToken())
                .header("Accept", "application/json")
                .build();
        HttpResponse<String> response;
        // A short-lived client just for this call; try-with-resources closes it once the response
        // has been read.
        try (HttpClient httpClient = HttpClient.newHttpClient()) {
            response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        }
        // Any 4xx or 5xx status becomes a RestClientException carrying the response body and the
        // status code, before the body is parsed as JSON.
        if (response.statusCode() >= 400) {
            throw new RestClientException(response.body(), response.statusCode());
        }
        // Trailing slashes are stripped on both sides of the comparison, so a tracker URL ending
        // in "/" still matches a resource URL without one, and the reverse.
        String siteUrl = StringUtils.removeEnd(bugTracker.getUrl(), "/");
        JSONArray resources = new JSONArray(response.body());
        for (int i = 0; i < resources.length(); i++) {
            JSONObject resource = resources.getJSONObject(i);
            // optString returns an empty string for a resource with no url, so such an entry never
            // matches a tracker that has a URL.
            if (siteUrl.equals(StringUtils.removeEnd(resource.optString("url"), "/"))) {
                // The first matching resource wins; getString throws if that resource has no id.
                return resource.getString("id");
            }
        }
        // Reached when the array is empty or no URL matched.
        throw new NoSuchElementException("No Jira Cloud site of URL " + siteUrl + " is reachable with these credentials.");
    }
}
