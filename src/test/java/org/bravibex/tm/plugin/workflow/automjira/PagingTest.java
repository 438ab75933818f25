/*
 * Checks that the client gathers results spanning more than one page, against a second Jira on
 * port 8091. That server is seeded from a JSON file written to a temporary folder. It is started
 * once before all tests and stopped after them. The tests reach it through trackers 1 and 2, with
 * their URL switched to 8091. Issues created in everyPageIsGathered remain on this server until it
 * stops.
 */
package org.bravibex.tm.plugin.workflow.automjira;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.stream.IntStream;

import org.bravibex.stubs.jira.JiraServer;
import org.bravibex.tm.domain.bugtracker.BugTracker;
import org.bravibex.tm.domain.project.Project;
import org.bravibex.tm.domain.synchronisation.RemoteSynchronisation;
import org.bravibex.tm.plugin.workflow.automjira.client.JiraClient;
import org.bravibex.tm.plugin.workflow.automjira.domain.CustomFieldInfo;
import org.bravibex.tm.plugin.workflow.automjira.helpers.Util;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import workflowautomjira.com.atlassian.jira.rest.client.api.domain.BasicProject;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.Issue;

/**
 * Against a Jira whose seed is larger than a page (50): 60 projects, an issue type of 60 required
 * fields, and 55 issues.
 */
class PagingTest extends JiraTestSupport {

    /**
     * 60 projects and 60 required fields are ten more than a page of 50, so a second page must be
     * read.
     */
    private static final int COUNT = 60;
    /**
     * 55 issues make one full page of 50 and a second page of 5.
     */
    private static final int ISSUES = 55;
    private static JiraServer largeJira;

    @BeforeAll
    static void startLargeJira(@TempDir File folder) throws Exception {
        ObjectMapper json = new ObjectMapper();
        ObjectNode seed = json.createObjectNode();
        // putObject("schema") moves the chain into the schema node, so type and system land on
        // schema, not on the summary field.
        seed.putObject("fields").putObject("summary").put("name", "Summary").putObject("schema").put("type", "string").put("system", "summary");
        ObjectNode wide = json.createObjectNode();
        // Each pass adds a custom text field, marks it required in Wide's field map, and adds a
        // project with one issue type, Plain (id 1), that requires only summary. For example, i =
        // 0 gives customfield_20000 and project P0.
        for (int i = 0; i < COUNT; i++) {
            seed.withObjectProperty("fields").putObject("customfield_" + (20000 + i)).put("name", "Field " + i).putObject("schema")
                    .put("type", "string").put("custom", "plugin:textfield").put("customId", 20000 + i);
            wide.put("customfield_" + (20000 + i), true);
            // withArrayProperty creates projects on the first pass and returns the same array
            // afterwards, as withObjectProperty does for fields.
            ObjectNode project = seed.withArrayProperty("projects").addObject().put("id", String.valueOf(i)).put("key", "P" + i).put("name", "Project " + i);
            project.putArray("issueTypes").addObject().put("id", "1").put("name", "Plain").putObject("fields").put("summary", true);
        }
        ((ObjectNode) seed.get("projects").get(0)).withArrayProperty("issueTypes").addObject().put("id", "2").put("name", "Wide").set("fields", wide);
        File seedFile = new File(folder, "seed.json");
        json.writeValue(seedFile, seed);
        // A port other than 8090 keeps the shared Jira running beside this one.
        largeJira = start("--port", "8091", "--seed", seedFile.getPath());
    }

    @AfterAll
    static void stopLargeJira() {
        largeJira.stop();
    }

    /** A client of the large Jira, with the seeded credentials of tracker 1 (server) or 2 (cloud). */
    private JiraClient largeJiraClient(long trackerId) {
        // Only the URL changes, so the client uses tracker 1's or tracker 2's stored credentials.
        // Nothing saves the changed tracker.
        BugTracker tracker = trackers.findById(trackerId);
        tracker.setUrl("http://localhost:8091");
        JiraClient client = clients.getObject();
        client.jiraClientAuthentication(tracker);
        return client;
    }

    @Test
    void everyPageIsGathered() throws Exception {
        try (JiraClient server = largeJiraClient(1); JiraClient cloud = largeJiraClient(2)) {
            // Tracker 1 must list all 60 projects, and tracker 2 must also keep the seed's order,
            // P0 to P59, across the page break.
            assertThat(Util.toList(server.getAllVisibleProjects())).hasSize(COUNT);
            assertThat(Util.toList(cloud.getAllVisibleProjects())).extracting(BasicProject::getKey)
                    .containsExactlyElementsOf(IntStream.range(0, COUNT).mapToObj(i -> "P" + i).toList());
            // Wide's 60 required fields must come back complete and in seed order.
            assertThat(server.listMandatoryCufsInfoForIssueType("P0", 2L)).extracting(CustomFieldInfo::getIdCuf)
                    .containsExactlyElementsOf(IntStream.range(0, COUNT).mapToObj(i -> "customfield_" + (20000 + i)).toList());

            // Plain requires only summary, so a null field list is enough.
            for (int i = 0; i < ISSUES; i++) {
                server.createIssue(server.getIssueInput("P1", 1L, testCase("Issue " + i), null));
            }
            RemoteSynchronisation synchronisation = new RemoteSynchronisation();
            synchronisation.setSelectValue("project = P1 AND issuetype = Plain");
            // Both searches must return all 55 issues, with no key repeated where the pages meet.
            assertThat(server.listIssuesUpdateOnJira(synchronisation)).hasSize(ISSUES).extracting(Issue::getKey).doesNotHaveDuplicates();
            assertThat(cloud.listIssuesUpdateOnJira(synchronisation)).hasSize(ISSUES).extracting(Issue::getKey).doesNotHaveDuplicates();
        }
    }

    @Test
    void aFailedSearchGivesWhatWasGathered() {
        RemoteSynchronisation synchronisation = new RemoteSynchronisation();
        synchronisation.setSelectValue("status = Done");
        // The synchronisation carries a new Project whose id and name are null, and tracker 1 as
        // stored.
        synchronisation.setProject(new Project());
        synchronisation.setServer(trackers.findById(1));
        try (JiraClient server = largeJiraClient(1); JiraClient cloud = largeJiraClient(2)) {
            // The test expects an empty list from both clients rather than an exception.
            assertThat(server.listIssuesUpdateOnJira(synchronisation)).isEmpty();
            assertThat(cloud.listIssuesUpdateOnJira(synchronisation)).isEmpty();
        }
    }
}
