// Replacement of the Jira REST client: the parsing of entities shared by the clients.
package com.atlassian.jira.rest.client.internal.json;

import com.atlassian.jira.rest.client.api.domain.BasicProject;
import com.atlassian.jira.rest.client.api.domain.Issue;
import com.atlassian.jira.rest.client.api.domain.IssueType;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public final class JsonParseUtil {

    private JsonParseUtil() {
    }

    public static URI optUri(JSONObject json, String key) {
        String value = json.optString(key, null);
        return value != null ? URI.create(value) : null;
    }

    public static Long optLong(JSONObject json, String key) {
        return json.has(key) ? Long.valueOf(json.optString(key)) : null;
    }

    public static <T> List<T> parseArray(JSONArray array, JsonObjectParser<T> parser) throws JSONException {
        List<T> result = new ArrayList<>();
        // A null array gives an empty list here, while the library's parseJsonArray reads the
        // array's length and so fails on null.
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(parser.parse(array.getJSONObject(i)));
        }
        return result;
    }

    public static BasicProject parseBasicProject(JSONObject json) {
        return new BasicProject(optUri(json, "self"), json.optString("key"), optLong(json, "id"), json.optString("name"));
    }

    public static IssueType parseIssueType(JSONObject json) {
        return new IssueType(optUri(json, "self"), optLong(json, "id"), json.optString("name"), json.optBoolean("subtask"),
                json.optString("description"), optUri(json, "iconUrl"));
    }

    public static Issue parseIssue(JSONObject json) {
        JSONObject fields = json.optJSONObject("fields");
        String summary = fields != null ? fields.optString("summary", null) : null;
        return new Issue(optUri(json, "self"), json.optString("key"), optLong(json, "id"), summary);
    }
}
