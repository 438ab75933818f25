// Replacement of the Jira REST client: JQL searches, paged by offset (Jira server) or by next page token (Jira Cloud).
package com.atlassian.jira.rest.client.api;

import com.atlassian.jira.rest.client.api.domain.SearchResult;
import com.atlassian.jira.rest.client.internal.async.AbstractAsynchronousRestClient;
import com.atlassian.jira.rest.client.internal.json.JsonParseUtil;

import io.atlassian.util.concurrent.Promise;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.net.http.HttpClient;
import java.util.Set;

import org.codehaus.jettison.json.JSONObject;

public class SearchRestClient extends AbstractAsynchronousRestClient {

    public SearchRestClient(URI baseUri, AuthenticationHandler authenticationHandler, HttpClient httpClient) {
        super(baseUri, authenticationHandler, httpClient);
    }

    public Promise<SearchResult> searchJql(String jql, Integer maxResults, Integer startAt, Set<String> fields) {
        UriBuilder uri = uriBuilder("search").queryParam("jql", jql).queryParam("startAt", startAt);
        return search(uri, maxResults, fields);
    }

    public Promise<SearchResult> searchJqlCloud(String jql, Integer maxResults, String nextPageToken, Set<String> fields) {
        UriBuilder uri = uriBuilder("search/jql").queryParam("jql", jql);
        if (nextPageToken != null) {
            uri.queryParam("nextPageToken", nextPageToken);
        }
        return search(uri, maxResults, fields);
    }

    private Promise<SearchResult> search(UriBuilder uri, Integer maxResults, Set<String> fields) {
        uri.queryParam("maxResults", maxResults);
        if (fields != null) {
            uri.queryParam("fields", String.join(",", fields));
        }
        // The search is always sent as a GET here, while the real client posts it instead when the
        // JQL is long.
        return getAndParse(uri.build(), (JSONObject json) -> new SearchResult(json.optInt("total"),
                JsonParseUtil.parseArray(json.optJSONArray("issues"), JsonParseUtil::parseIssue), json.optString("nextPageToken", null)));
    }
}
