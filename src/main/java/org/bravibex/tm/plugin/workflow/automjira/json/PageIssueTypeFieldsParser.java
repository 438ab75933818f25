/*
 * Turns one JSON page of issue-type fields into the Jira client's Page of CimFieldInfo. Each field
 * is parsed by the library's field parser.
 */
package org.bravibex.tm.plugin.workflow.automjira.json;

import workflowautomjira.com.atlassian.jira.rest.client.api.domain.CimFieldInfo;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.Page;
import workflowautomjira.com.atlassian.jira.rest.client.internal.json.CimFieldInfoJsonParser;
import workflowautomjira.com.atlassian.jira.rest.client.internal.json.JsonObjectParser;
import workflowautomjira.com.atlassian.jira.rest.client.internal.json.JsonParseUtil;
import workflowautomjira.org.codehaus.jettison.json.JSONException;
import workflowautomjira.org.codehaus.jettison.json.JSONObject;

/**
 * Parses one page of an issue type's fields (issue/createmeta/{projectKey}/issuetypes/{issueTypeId}).
 */
public class PageIssueTypeFieldsParser implements JsonObjectParser<Page<CimFieldInfo>> {

    /**
     * Stateless in use here, so one instance serves every parse call.
     */
    private final CimFieldInfoJsonParser fieldParser = new CimFieldInfoJsonParser();

    @Override
    public Page<CimFieldInfo> parse(JSONObject json) throws JSONException {
        // Uses the strict get accessors, so a missing startAt, maxResults, values, isLast or
        // fieldId raises JSONException. Unlike the project search, no default for isLast is
        // assumed. Each field's id is read from its own fieldId key and passed to the field
        // parser.
        return new Page<>(json.getLong("startAt"), json.getInt("maxResults"),
                JsonParseUtil.parseArray(json.getJSONArray("values"), field -> fieldParser.parse(field, field.getString("fieldId"))),
                json.getBoolean("isLast"));
    }
}
