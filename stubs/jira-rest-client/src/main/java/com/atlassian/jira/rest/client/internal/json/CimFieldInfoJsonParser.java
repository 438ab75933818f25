// Replacement of the Jira REST client: parses one field of the create-meta; allowed values of a project, version, component or priority
// become those objects, others stay the JSON object received.
package com.atlassian.jira.rest.client.internal.json;

import com.atlassian.jira.rest.client.api.domain.BasicComponent;
import com.atlassian.jira.rest.client.api.domain.BasicPriority;
import com.atlassian.jira.rest.client.api.domain.CimFieldInfo;
import com.atlassian.jira.rest.client.api.domain.FieldSchema;
import com.atlassian.jira.rest.client.api.domain.Version;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import static com.atlassian.jira.rest.client.internal.json.JsonParseUtil.optLong;
import static com.atlassian.jira.rest.client.internal.json.JsonParseUtil.optUri;

public class CimFieldInfoJsonParser {

    public CimFieldInfo parse(JSONObject json, String id) throws JSONException {
        JSONObject schemaJson = json.getJSONObject("schema");
        FieldSchema schema = new FieldSchema(schemaJson.optString("type", null), schemaJson.optString("items", null),
                schemaJson.optString("system", null), schemaJson.optString("custom", null), optLong(schemaJson, "customId"));
        String valueType = schema.getItems() != null ? schema.getItems() : schema.getType();
        Iterable<Object> allowedValues = json.has("allowedValues")
                ? JsonParseUtil.parseArray(json.getJSONArray("allowedValues"), value -> parseAllowedValue(valueType, value))
                : null;
        return new CimFieldInfo(id, json.optBoolean("required"), json.optString("name"), schema, allowedValues);
    }

    private Object parseAllowedValue(String type, JSONObject value) {
        return switch (String.valueOf(type)) {
            case "project" -> JsonParseUtil.parseBasicProject(value);
            case "version" -> new Version(optUri(value, "self"), optLong(value, "id"), value.optString("name"));
            case "component" -> new BasicComponent(optUri(value, "self"), optLong(value, "id"), value.optString("name"));
            case "priority" -> new BasicPriority(optUri(value, "self"), optLong(value, "id"), value.optString("name"));
            // Issue type allowed values stay JSON objects here, while the real parser turns them
            // into issue type objects.
            default -> value;
        };
    }
}
