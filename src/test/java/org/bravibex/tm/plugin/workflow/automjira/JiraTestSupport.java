/*
 * Gives the client tests one Spring Boot context of HostApplication and one Jira server on port
 * 8090 for every subclass. It also holds helpers that build test cases, authenticated clients and
 * epics; each client comes from the ObjectProvider, and the caller closes it.
 */
package org.bravibex.tm.plugin.workflow.automjira;

import org.bravibex.stubs.jira.JiraServer;
import org.bravibex.tm.HostApplication;
import org.bravibex.tm.domain.testcase.TestCase;
import org.bravibex.tm.plugin.workflow.automjira.client.JiraClient;
import org.bravibex.tm.service.bugtracker.BugTrackerFinderService;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The host stand-in's application with the plug-in's beans, and the Jira stand-in with its default
 * seed on the port the host's trackers name, started once for all the tests.
 */
@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
abstract class JiraTestSupport {

    /**
     * Because this is a static field, the server starts when the class is first initialized, and
     * subclasses never start a second one on 8090. If the start fails, class initialization fails
     * and every test of every subclass fails with it.
     */
    static final JiraServer JIRA = start("--port", "8090");

    @Autowired
    ObjectProvider<JiraClient> clients;

    @Autowired
    BugTrackerFinderService trackers;

    /**
     * A static field initializer cannot throw checked exceptions, so any start failure is rethrown
     * unchecked with its cause kept.
     */
    static JiraServer start(String... args) {
        try {
            return JiraServer.start(args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static TestCase testCase(String name) {
        TestCase testCase = new TestCase();
        testCase.setName(name);
        return testCase;
    }

    /** A fresh client of a seeded tracker, as the plug-in's services make one. */
    JiraClient client(long trackerId) {
        JiraClient client = clients.getObject();
        // The client must be authenticated before any request. The caller owns the returned client
        // and must close it.
        client.jiraClientAuthentication(trackers.findById(trackerId));
        return client;
    }

    /** The key of a new epic of project OPS, which needs no field but its summary. */
    String createEpic(String summary) throws Exception {
        try (JiraClient client = client(1)) {
            // A null field list adds no custom fields; the client is closed before the key is
            // returned, and the key stays valid after.
            return client.createIssue(client.getIssueInput("OPS", 10012L, testCase(summary), null)).getKey();
        }
    }
}
