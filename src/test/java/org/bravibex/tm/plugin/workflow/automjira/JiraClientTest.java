/*
 * Tests the plug-in's Jira client against the Jira server that JiraTestSupport runs on port 8090.
 * The tests cover creating and updating issues, reading issues and projects, searching by a
 * synchronisation's JQL, reading create metadata through JiraClientService, building issue input
 * for each field type, and authenticating. Each test gets its clients from client(id), which
 * authenticates with a stored tracker, and closes them with try-with-resources. All tests share
 * one server, so each test works on issues it creates itself and refers to them by the keys it
 * gets back.
 */
package org.bravibex.tm.plugin.workflow.automjira;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.entry;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.bravibex.csp.core.bugtracker.core.UnsupportedAuthenticationModeException;
import org.bravibex.tm.domain.bugtracker.BugTracker;
import org.bravibex.tm.domain.servers.AuthenticationProtocol;
import org.bravibex.tm.domain.servers.Credentials;
import org.bravibex.tm.domain.synchronisation.RemoteSynchronisation;
import org.bravibex.tm.exception.bugtracker.BugTrackerManagerActionException;
import org.bravibex.tm.plugin.workflow.automjira.client.JiraClient;
import org.bravibex.tm.plugin.workflow.automjira.domain.CustomFieldInfo;
import org.bravibex.tm.plugin.workflow.automjira.helpers.Util;
import org.bravibex.tm.plugin.workflow.automjira.service.JiraClientService;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;

import workflowautomjira.com.atlassian.jira.rest.client.api.RestClientException;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.CimFieldInfo;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.Issue;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.IssueType;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.input.ComplexIssueInputFieldValue;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.input.FieldInput;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.input.IssueInput;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.input.IssueInputBuilder;

class JiraClientTest extends JiraTestSupport {

    /**
     * Turns the create metadata the client reads into maps keyed by field id and into the host's
     * FieldValue lists; only the metadata test uses it.
     */
    @Autowired
    private JiraClientService jiraClientService;

    /** The input's field values with the client's value objects turned into maps and lists. */
    private static Map<String, Object> values(IssueInput input) {
        // Collectors.toMap refuses null values, so a field input whose value is null makes this
        // throw NullPointerException before any assertion runs.
        return input.getFields().values().stream().collect(Collectors.toMap(FieldInput::getId, field -> plain(field.getValue())));
    }

    /**
     * Recurses through nested values. A ComplexIssueInputFieldValue becomes a map of its converted
     * entries, a list becomes a list of converted elements, and anything else, null included, is
     * returned as is. For example, the cascading select built from "Europe, Paris" comes out as
     * {value=Europe, child={value=Paris}}.
     */
    private static Object plain(Object value) {
        if (value instanceof ComplexIssueInputFieldValue complex) {
            return complex.getValuesMap().entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> plain(entry.getValue())));
        }
        return value instanceof List<?> list ? list.stream().map(JiraClientTest::plain).toList() : value;
    }

    /**
     * The synchronisation's selectValue holds the JQL that listIssuesUpdateOnJira is expected to
     * search with; its project, server and other fields stay null.
     */
    private static RemoteSynchronisation synchronisation(String jql) {
        RemoteSynchronisation synchronisation = new RemoteSynchronisation();
        synchronisation.setSelectValue(jql);
        return synchronisation;
    }

    @Test
    void issueIsCreatedFromATestCaseWithTheConfiguredFieldValues() throws Exception {
        // Project SYNC with issue type 10002: the first create sends all three fields and
        // succeeds, and its key is read back to check that the test case's name became the
        // summary.
        try (JiraClient client = client(1)) {
            List<CustomFieldInfo> fields = List.of(new CustomFieldInfo("customfield_10012", "Severity", "option", "10320"),
                    new CustomFieldInfo("customfield_10015", "Build", "text", "b42"),
                    new CustomFieldInfo("customfield_10020", "Report", "url", "http://localhost/report"));
            String key = client.createIssue(client.getIssueInput("SYNC", 10002L, testCase("Sign-in fails"), fields)).getKey();
            assertThat(client.getIssueJira(key).getSummary()).isEqualTo("Sign-in fails");

            // subList(0, 1) keeps only Severity, so the server refuses the issue with status 400
            // and names both missing fields in one message.
            RestClientException missing = assertThrows(RestClientException.class,
                    () -> client.createIssue(client.getIssueInput("SYNC", 10002L, testCase("No build"), fields.subList(0, 1))));
            // getStatusCode gives an Optional, hence contains rather than isEqualTo.
            assertThat(missing.getStatusCode()).contains(400);
            assertThat(missing).hasMessageContaining("Build is required.").hasMessageContaining("Report is required.");
        }
    }

    @Test
    void issueSummaryAndFieldsAreUpdated() throws Exception {
        // The epic is created through tracker 1 and changed through tracker 3, so both trackers
        // must reach the same Jira.
        String key = createEpic("Before");
        try (JiraClient client = client(3)) {
            client.updateIssueSummary(key, "After");
            assertThat(client.getIssueJira(key).getSummary()).isEqualTo("After");
            // The second update path takes a builder and is expected to change only the summary
            // set on it.
            client.updateIssueByKey(key, new IssueInputBuilder().setSummary("Again"));
            assertThat(client.getIssueJira(key).getSummary()).isEqualTo("Again");
            // OPS-999 is a key no test creates, so the update must fail with 404.
            assertThat(assertThrows(RestClientException.class, () -> client.updateIssueSummary("OPS-999", "x")).getStatusCode()).contains(404);
        }
    }

    @Test
    void issuesAndProjectsAreRead() throws Exception {
        String first = createEpic("First");
        String second = createEpic("Second");
        // Tracker 1 as stored; its URL is what the view link is built from.
        BugTracker tracker = trackers.findById(1);
        try (JiraClient client = client(1)) {
            Issue issue = client.getIssueJira(first);
            // The keys are asked for as second, first, and the issues must come back in that
            // order, not in creation order.
            assertThat(client.getListIssueByKey(List.of(second, first))).extracting(Issue::getSummary).containsExactly("Second", "First");
            assertThat(client.getProjectJiraByKey("SYNC").getName()).isEqualTo("Synchronised project");
            assertThat(client.getProjectConfiguration("OPS").getIssueTypes()).extracting(IssueType::getName).containsExactly("Story", "Epic");
            // With the stored URL, the link is that URL followed by /browse/ and the issue key.
            assertThat(client.makeViewIssueUrl(tracker, issue)).hasToString("http://localhost:8090/browse/" + first);
            // A space in the tracker URL keeps it from forming a link, and the client is then
            // expected to return the issue's own self URL instead. Nothing here saves the changed
            // tracker.
            tracker.setUrl("http://localhost:8090/a b");
            assertThat(client.makeViewIssueUrl(tracker, issue)).isEqualTo(issue.getSelf().toURL());
            assertThat(assertThrows(RestClientException.class, () -> client.getIssueJira("OPS-999")).getStatusCode()).contains(404);
        }
    }

    @Test
    void synchronisedIssuesAreSearchedOnServerAndCloud() throws Exception {
        String key = createEpic("Searched");
        RemoteSynchronisation synchronisation = synchronisation("key = " + key);
        // The same JQL goes through tracker 1 (server) and tracker 2 (cloud), and each must find
        // exactly the new epic.
        try (JiraClient server = client(1); JiraClient cloud = client(2)) {
            assertThat(server.listIssuesUpdateOnJira(synchronisation)).extracting(Issue::getKey).containsExactly(key);
            assertThat(cloud.listIssuesUpdateOnJira(synchronisation)).extracting(Issue::getKey).containsExactly(key);
        }
    }

    @Test
    void createMetadataGivesTheFieldsAndTheMandatoryOnes() throws Exception {
        try (JiraClient client = client(1)) {
            // getFieldsNames gives create metadata per project; the first project's issue types
            // are turned into a map of field id to field info.
            Map<String, CimFieldInfo> all = jiraClientService.getIssueTypeWithAllFields(
                    Util.toList(client.getFieldsNames("SYNC", "Task")).getFirst().getIssueTypes());
            // For Task alone there are 15 fields, system ones such as summary and reporter among
            // them.
            assertThat(all).hasSize(15).containsKeys("summary", "reporter", "customfield_10021");
            // A comma-separated list asks for several issue types in one call.
            assertThat(jiraClientService.getIssueTypeWithAllFields(Util.toList(client.getFieldsNames("SYNC", "Task,Bug")).getFirst().getIssueTypes()))
                    .containsKeys("summary", "customfield_10017", "customfield_10015");
            // From those 15 fields, exactly these four are expected as mandatory, keyed as in all.
            assertThat(jiraClientService.getIssueTypeWithMandatoryCufs(all))
                    .containsOnlyKeys("priority", "customfield_10010", "customfield_10014", "customfield_10017");
            // Priority's allowed values become FieldValue objects whose scalar holds the name, in
            // the order the server gives them.
            assertThat(jiraClientService.getNewListAllowedValues("priority", all.get("priority").getAllowedValues()))
                    .extracting("scalar").containsExactly("High", "Medium", "Low");
        }
    }

    @Test
    void issueInputSendsEachFieldTypeAsJiraExpects() throws Exception {
        // The list has one field per type the client handles, plus a user field it is expected to
        // leave out. Values are given as text: dates as day/month/year, and lists split on commas
        // or on spaces depending on the type.
        List<CustomFieldInfo> fields = List.of(
                new CustomFieldInfo("customfield_10015", "Build", "text", "b1"),
                new CustomFieldInfo("customfield_10017", "Effort", "number", "2.5"),
                new CustomFieldInfo("customfield_10018", "Start date", "date", "05/01/2024"),
                new CustomFieldInfo("customfield_10019", "Seen at", "datetime", "05/01/2024 10:30:00"),
                new CustomFieldInfo("duedate", "Due date", "duedate", "07/02/2024 00:00:00"),
                new CustomFieldInfo("customfield_10010", "Environment", "select", "10300"),
                new CustomFieldInfo("customfield_10023", "Related project", "project", "OPS"),
                new CustomFieldInfo("customfield_10011", "Browsers", "multiselect", "10310,10311"),
                new CustomFieldInfo("customfield_10020", "Report", "url", "http://localhost/r"),
                new CustomFieldInfo("labels", "Labels", "labels", "ui smoke"),
                new CustomFieldInfo("customfield_10014", "Location", "cascadingselect", "Europe, Paris"),
                new CustomFieldInfo("customfield_10021", "Found in", "version", "1.0"),
                new CustomFieldInfo("customfield_10022", "Affects", "multiversion", "1.0,2.0"),
                new CustomFieldInfo("fixVersions", "Fix versions", "fixversion", "1.0 2.0"),
                new CustomFieldInfo("priority", "Priority", "priority", "2"),
                new CustomFieldInfo("Parent", "Parent", "text", "OPS-1"),
                new CustomFieldInfo("customfield_10030", "Unknown", "user", "jdoe"));
        // The expected date strings below carry +0000, which rests on the UTC default set here.
        // Both settings outlive this test: the locale for this thread, and the Joda zone for the
        // whole JVM.
        LocaleContextHolder.setLocale(Locale.ENGLISH);
        DateTimeZone.setDefault(DateTimeZone.UTC);
        // This client is never authenticated; only getIssueInput is called on it.
        try (JiraClient client = clients.getObject()) {
            // SYNC's issue type 10001. The test case has no description, and the input is expected
            // to carry an empty string for it.
            Map<String, Object> values = values(client.getIssueInput("SYNC", 10001L, testCase("All"), fields));
            // Traced from the text values: "2.5" becomes the Double 2.5, and the due date
            // "07/02/2024 00:00:00" keeps only 2024-02-07. Selects, priority and the multiselect
            // send ids, while versions send names, split by comma for "1.0,2.0" and by space for
            // fixVersions' "1.0 2.0". Labels split on space, "Europe, Paris" becomes a value with
            // a child, and Parent, though typed text, is sent as a key reference.
            assertThat(values).contains(entry("summary", "All"), entry("description", ""),
                    entry("project", Map.of("key", "SYNC")), entry("issuetype", Map.of("id", "10001")),
                    entry("customfield_10015", "b1"), entry("customfield_10017", 2.5),
                    entry("duedate", "2024-02-07"), entry("customfield_10010", Map.of("id", "10300")),
                    entry("customfield_10023", Map.of("key", "OPS")),
                    entry("customfield_10011", List.of(Map.of("id", "10310"), Map.of("id", "10311"))),
                    entry("customfield_10020", "http://localhost/r"), entry("labels", List.of("ui", "smoke")),
                    entry("customfield_10014", Map.of("value", "Europe", "child", Map.of("value", "Paris"))),
                    entry("customfield_10021", Map.of("name", "1.0")),
                    entry("customfield_10022", List.of(Map.of("name", "1.0"), Map.of("name", "2.0"))),
                    entry("fixVersions", List.of(Map.of("name", "1.0"), Map.of("name", "2.0"))),
                    entry("priority", Map.of("id", "2")), entry("Parent", Map.of("key", "OPS-1")))
                    .doesNotContainKey("customfield_10030");
            // Date and datetime keep a time and an offset: "05/01/2024" is read as 5 January at
            // midnight UTC, and "05/01/2024 10:30:00" as 10:30 UTC.
            assertThat(values).contains(entry("customfield_10018", "2024-01-05T00:00:00.000+0000"), entry("customfield_10019", "2024-01-05T10:30:00.000+0000"));

            // A value its type cannot parse fails the whole build with the parser's own exception,
            // before anything is sent.
            assertThrows(NumberFormatException.class, () -> client.getIssueInput("SYNC", 10001L, testCase("Bad"),
                    List.of(new CustomFieldInfo("customfield_10017", "Effort", "number", "much"))));
            assertThrows(MalformedURLException.class, () -> client.getIssueInput("SYNC", 10001L, testCase("Bad"),
                    List.of(new CustomFieldInfo("customfield_10020", "Report", "url", "http://a b"))));
        }
    }

    @Test
    void clientsAuthenticateWithTheTrackersCredentialsOrAreRefused() {
        // Tracker 5 is expected to fail during authentication, with the failure wrapped in
        // BugTrackerManagerActionException.
        assertThrows(BugTrackerManagerActionException.class, () -> client(5));
        // Credentials has a single abstract method, so this lambda gives credentials whose
        // protocol is TOKEN_AUTH, which initialize must refuse for tracker 1.
        Credentials token = () -> AuthenticationProtocol.TOKEN_AUTH;
        try (JiraClient client = clients.getObject()) {
            assertThrows(UnsupportedAuthenticationModeException.class, () -> client.initialize(trackers.findById(1), token));
        }
        // Trackers 1 and 3 authenticate in different ways, held in the variables basic and bearer,
        // and both must list two projects.
        try (JiraClient basic = client(1); JiraClient bearer = client(3)) {
            assertThat(Util.toList(basic.getAllVisibleProjects())).hasSize(2);
            assertThat(Util.toList(bearer.getAllVisibleProjects())).hasSize(2);
        }
    }
}
