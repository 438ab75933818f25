/*
 * Contract for turning Jira create-metadata into the plug-in's field model. It selects fields from
 * issue types, keeps the required ones, converts allowed values and builds CustomFieldInfo objects
 * from CimFieldInfo.
 */
package org.bravibex.tm.plugin.workflow.automjira.service;

import java.util.List;
import java.util.Map;

import org.bravibex.tm.plugin.workflow.automjira.domain.CustomFieldInfo;

import workflowautomjira.com.atlassian.jira.rest.client.api.domain.CimFieldInfo;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.CimIssueType;
import workflowautomjira.org.codehaus.jettison.json.JSONException;

public interface JiraClientService {

    Map<String, CimFieldInfo> getIssueTypeWithAllFields(Iterable<CimIssueType> listCimIssueType);

    Map<String, CimFieldInfo> getIssueTypeWithMandatoryCufs(Map<String, CimFieldInfo> issueTypeWithAllFields);

    List<CustomFieldInfo> getListCufInfo(List<CimFieldInfo> mapIssueTypeWithMandatoryCuf);

    /**
     * The typename in itemType selects how each allowed value is converted; JSON parsing errors
     * are declared.
     */
    List<Object> getNewListAllowedValues(String itemType, Iterable<Object> allowedValues) throws JSONException;

    CustomFieldInfo createNewCustomFieldInfo(CimFieldInfo cimFieldInfo) throws JSONException;

    List<CimFieldInfo> getRequiredCimFieldInfos(List<CimFieldInfo> cimFieldInfos);
}
