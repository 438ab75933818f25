/*
 * Looks up a single Jira issue by key on a given bug tracker.
 */
package org.bravibex.tm.plugin.workflow.automjira.synchronisation.service;

import jakarta.inject.Provider;

import org.springframework.stereotype.Service;
import org.bravibex.tm.domain.bugtracker.BugTracker;
import org.bravibex.tm.plugin.workflow.automjira.client.JiraClient;

import workflowautomjira.com.atlassian.jira.rest.client.api.domain.Issue;

@Service
public class RemoteIssueFinderService {

    /**
     * A Provider rather than a direct JiraClient, so each lookup asks for its own client and
     * closes it itself.
     */
    private final Provider<JiraClient> provider;

    public RemoteIssueFinderService(Provider<JiraClient> provider) {
        this.provider = provider;
    }

    /**
     * The issue of this key on the tracker, through a client of its own that is closed after.
     */
    public Issue findRemoteIssueByKey(String remoteIssueKey, BugTracker bugTracker) {
        try (JiraClient jiraClient = provider.get()) {
            // Authenticates against this tracker before the fetch; getIssueJira relies on a client
            // that has already been authenticated.
            jiraClient.jiraClientAuthentication(bugTracker);
            return jiraClient.getIssueJira(remoteIssueKey);
        }
    }
}
