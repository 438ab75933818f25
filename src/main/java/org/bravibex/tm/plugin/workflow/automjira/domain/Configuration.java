/*
 * Plain holder that the configuration service fills and the controller turns into the page's
 * pluginConfiguration JSON. Lombok generates the accessors, and nothing in the class sets a field,
 * so each one stays null until a caller assigns it.
 */
package org.bravibex.tm.plugin.workflow.automjira.domain;

import java.util.Collection;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import workflowautomjira.com.atlassian.jira.rest.client.api.domain.BasicProject;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.IssueType;

/**
 * The choices of the configuration page: the servers, the configured server's projects and the
 * configured project's request types.
 */
@Getter
@Setter
public class Configuration {
    private Collection<RestThirdPartyServer> servers;
    private List<BasicProject> projects;
    private List<IssueType> requestTypes;
}
