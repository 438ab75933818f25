// Replacement of the Jira REST client: a client of the REST base URI ({site}/rest/api/2) that sends each request through
// java.net.http with the authentication handler's headers; an error status or no answer fails the promise.
package com.atlassian.jira.rest.client.internal.async;

import com.atlassian.httpclient.api.Request;
import com.atlassian.jira.rest.client.api.AuthenticationHandler;
import com.atlassian.jira.rest.client.api.RestClientException;
import com.atlassian.jira.rest.client.internal.json.JsonObjectParser;
import com.atlassian.jira.rest.client.internal.json.JsonParseUtil;

import io.atlassian.util.concurrent.Promise;
import io.atlassian.util.concurrent.Promises;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public abstract class AbstractAsynchronousRestClient {

    private final URI baseUri;
    private final AuthenticationHandler authenticationHandler;
    private final HttpClient httpClient;

    protected AbstractAsynchronousRestClient(URI baseUri, AuthenticationHandler authenticationHandler, HttpClient httpClient) {
        this.baseUri = baseUri;
        this.authenticationHandler = authenticationHandler;
        this.httpClient = httpClient;
    }

    public URI getBaseURI() {
        return baseUri;
    }

    protected UriBuilder uriBuilder(String path) {
        return UriBuilder.fromUri(baseUri).path(path);
    }

    public <T> Promise<T> getAndParse(URI uri, JsonObjectParser<T> parser) {
        return call("GET", uri, null, body -> parser.parse(new JSONObject(body)));
    }

    protected <T> Promise<List<T>> getAndParseArray(URI uri, JsonObjectParser<T> parser) {
        return call("GET", uri, null, body -> JsonParseUtil.parseArray(new JSONArray(body), parser));
    }

    protected <T> Promise<T> postAndParse(URI uri, JSONObject entity, JsonObjectParser<T> parser) {
        return call("POST", uri, entity, body -> parser.parse(new JSONObject(body)));
    }

    protected Promise<Void> put(URI uri, JSONObject entity) {
        return call("PUT", uri, entity, body -> null);
    }

    private <T> Promise<T> call(String method, URI uri, JSONObject entity, BodyParser<T> parser) {
        HttpRequest.Builder request = HttpRequest.newBuilder(uri).header("Accept", "application/json")
                .method(method, entity == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(entity.toString()));
        if (entity != null) {
            request.header("Content-Type", "application/json");
        }
        // Here the rest client calls the handler itself for each request, whereas the real library
        // makes this call in the HTTP client wrapper that its client factory builds.
        authenticationHandler.configure(new Request.Builder() {
            @Override
            public Request.Builder setHeader(String name, String value) {
                request.setHeader(name, value);
                return this;
            }
        });
        return Promises.forCompletionStage(httpClient.sendAsync(request.build(), HttpResponse.BodyHandlers.ofString())
                .handle((response, error) -> {
                    if (error != null) {
                        throw new RestClientException(error);
                    }
                    if (response.statusCode() >= 400) {
                        // Error bodies become one joined text here, whereas the real exception
                        // keeps them as error collections alongside the status.
                        throw new RestClientException(errorMessages(response.body()), response.statusCode());
                    }
                    try {
                        return parser.parse(response.body());
                    } catch (JSONException e) {
                        throw new RestClientException(e);
                    }
                }));
    }

    private static String errorMessages(String body) {
        try {
            JSONObject json = new JSONObject(body);
            List<String> messages = new ArrayList<>();
            JSONArray errorMessages = json.optJSONArray("errorMessages");
            for (int i = 0; errorMessages != null && i < errorMessages.length(); i++) {
                messages.add(errorMessages.getString(i));
            }
            JSONObject errors = json.optJSONObject("errors");
            if (errors != null) {
                errors.keys().forEachRemaining(key -> messages.add(key + ": " + errors.optString((String) key)));
            }
            return String.join("; ", messages);
        } catch (JSONException e) {
            return body;
        }
    }

    private interface BodyParser<T> {
        T parse(String body) throws JSONException;
    }
}
