// Replacement of the Jira REST client: turns a JSON object of an answer into a domain object.
package com.atlassian.jira.rest.client.internal.json;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public interface JsonObjectParser<T> {

    T parse(JSONObject json) throws JSONException;
}
