// Replacement of the Jira REST client: creates, updates and reads issues, and reads the create-meta.
package com.atlassian.jira.rest.client.api;

import com.atlassian.jira.rest.client.api.domain.BasicIssue;
import com.atlassian.jira.rest.client.api.domain.BasicProject;
import com.atlassian.jira.rest.client.api.domain.CimFieldInfo;
import com.atlassian.jira.rest.client.api.domain.CimIssueType;
import com.atlassian.jira.rest.client.api.domain.CimProject;
import com.atlassian.jira.rest.client.api.domain.Issue;
import com.atlassian.jira.rest.client.api.domain.IssueType;
import com.atlassian.jira.rest.client.api.domain.input.ComplexIssueInputFieldValue;
import com.atlassian.jira.rest.client.api.domain.input.FieldInput;
import com.atlassian.jira.rest.client.api.domain.input.IssueInput;
import com.atlassian.jira.rest.client.internal.async.AbstractAsynchronousRestClient;
import com.atlassian.jira.rest.client.internal.json.CimFieldInfoJsonParser;
import com.atlassian.jira.rest.client.internal.json.JsonParseUtil;

import io.atlassian.util.concurrent.Promise;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.net.http.HttpClient;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class IssueRestClient extends AbstractAsynchronousRestClient {

    private static final CimFieldInfoJsonParser FIELD_PARSER = new CimFieldInfoJsonParser();

    public IssueRestClient(URI baseUri, AuthenticationHandler authenticationHandler, HttpClient httpClient) {
        super(baseUri, authenticationHandler, httpClient);
    }

    public Promise<Iterable<CimProject>> getCreateIssueMetadata(GetCreateIssueMetadataOptions options) {
        // The fields expand is always added here, while the real client adds it only when the
        // options were built with withExpandedIssueTypesFields.
        UriBuilder uri = uriBuilder("issue/createmeta").queryParam("expand", "projects.issuetypes.fields");
        if (!options.projectKeys().isEmpty()) {
            uri.queryParam("projectKeys", String.join(",", options.projectKeys()));
        }
        if (!options.issueTypeNames().isEmpty()) {
            uri.queryParam("issuetypeNames", String.join(",", options.issueTypeNames()));
        }
        return getAndParse(uri.build(), json -> JsonParseUtil.parseArray(json.optJSONArray("projects"), IssueRestClient::parseCimProject))
                .map(projects -> projects);
    }

    public Promise<BasicIssue> createIssue(IssueInput issue) {
        return postAndParse(uriBuilder("issue").build(), toJson(issue), json ->
                new BasicIssue(JsonParseUtil.optUri(json, "self"), json.optString("key"), JsonParseUtil.optLong(json, "id")));
    }

    public Promise<Void> updateIssue(String issueKey, IssueInput issue) {
        return put(uriBuilder("issue").path(issueKey).build(), toJson(issue));
    }

    public Promise<Issue> getIssue(String issueKey) {
        return getAndParse(uriBuilder("issue").path(issueKey).build(), JsonParseUtil::parseIssue);
    }

    private static CimProject parseCimProject(JSONObject json) throws JSONException {
        BasicProject project = JsonParseUtil.parseBasicProject(json);
        return new CimProject(project.getSelf(), project.getKey(), project.getId(), project.getName(),
                JsonParseUtil.parseArray(json.optJSONArray("issuetypes"), IssueRestClient::parseCimIssueType));
    }

    private static CimIssueType parseCimIssueType(JSONObject json) throws JSONException {
        IssueType type = JsonParseUtil.parseIssueType(json);
        Map<String, CimFieldInfo> fields = new LinkedHashMap<>();
        JSONObject fieldsJson = json.optJSONObject("fields");
        if (fieldsJson != null) {
            for (Iterator<?> ids = fieldsJson.keys(); ids.hasNext(); ) {
                String id = (String) ids.next();
                fields.put(id, FIELD_PARSER.parse(fieldsJson.getJSONObject(id), id));
            }
        }
        return new CimIssueType(type.getSelf(), type.getId(), type.getName(), type.isSubtask(), type.getDescription(), type.getIconUri(), fields);
    }

    private static JSONObject toJson(IssueInput issue) {
        try {
            JSONObject fields = new JSONObject();
            for (FieldInput field : issue.getFields().values()) {
                fields.put(field.getId(), toJsonValue(field.getValue()));
            }
            return new JSONObject().put("fields", fields);
        } catch (JSONException e) {
            throw new RestClientException(e);
        }
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof ComplexIssueInputFieldValue complex) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : complex.getValuesMap().entrySet()) {
                json.put(entry.getKey(), toJsonValue(entry.getValue()));
            }
            return json;
        }
        if (value instanceof Iterable<?> values) {
            JSONArray array = new JSONArray();
            for (Object item : values) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return value;
    }
}
