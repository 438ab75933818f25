/*
 * Contract behind the configuration page. It covers building the page's choices, storing, reading
 * and removing a project's configuration, and querying a Jira server for its projects, issue
 * types, required fields and single issues. Servers are picked by id throughout, and Jira projects
 * by key.
 */
package org.bravibex.tm.plugin.workflow.automjira.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.bravibex.tm.domain.bugtracker.BugTracker;
import org.bravibex.tm.plugin.workflow.automjira.domain.Configuration;
import org.bravibex.tm.plugin.workflow.automjira.domain.ConfigurationForProject;
import org.bravibex.tm.plugin.workflow.automjira.domain.CustomFieldInfo;
import org.bravibex.tm.plugin.workflow.automjira.domain.RestThirdPartyServer;

import workflowautomjira.com.atlassian.jira.rest.client.api.RestClientException;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.BasicProject;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.Issue;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.IssueType;

public interface ConfigurationService {

    Configuration getConfigurationPage(Long projectId);

    ConfigurationForProject getConfigurationForProject(Long projectId);

    Collection<RestThirdPartyServer> toRestServers(List<BugTracker> btrackers);

    void addRemoteSynchronisation(Long projectId, Map<String, String> conf);

    /**
     * Takes the Jira project key, the issue type id and the id of the server to ask, and returns
     * the fields needed to create such an issue.
     */
    List<CustomFieldInfo> getMandatoryCustomFieldsByIssueTypeId(String projectKey, Long issueTypeId, Long idServer);

    /**
     * Takes the Hub project id the configuration belongs to, separate from the Jira project key
     * inside the configuration.
     */
    void configurePlugin(Long projectId, ConfigurationForProject configForProject);

    List<BasicProject> initEmptyListProjectsJira();

    List<IssueType> initEmptyListRequestType();

    List<BasicProject> getProjectByIdServer(Long idServer);

    List<IssueType> getRequestTypesByProject(String projectKey, Long serverId);

    void removeConfigurationPlugin(Long projectId);

    /**
     * RestClientException is unchecked and is declared here only to document the failure.
     */
    Issue getRemoteIssueKey(String remoteIssueKey, Long serverId) throws RestClientException;

    List<IssueType> initListRequestType(Map<String, String> conf);

    List<BasicProject> initListProjects(Map<String, String> conf);
}
