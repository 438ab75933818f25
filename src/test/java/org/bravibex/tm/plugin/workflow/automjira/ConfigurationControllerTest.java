/*
 * Web-layer tests of the configuration controller driven through MockMvc. Most calls go through
 * asAdmin, which adds basic authentication as admin. Writes go through save, which always posts
 * JSON to project 2, so project 1 stays unconfigured for the read-only checks. The tests check
 * that the index is served only to signed-in users, and cover reading, saving, validating and
 * deleting a configuration. They also cover admin-only access, server project and request type
 * lookups, mandatory field conversion and remote issue checks.
 */
package org.bravibex.tm.plugin.workflow.automjira;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import jakarta.servlet.ServletException;

import java.util.List;

import org.bravibex.tm.domain.synchronisation.RemoteSynchronisation;
import org.bravibex.tm.service.internal.repository.RemoteSynchronisationDao;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import workflowautomjira.com.atlassian.jira.rest.client.api.RestClientException;

class ConfigurationControllerTest extends JiraTestSupport {

    /**
     * Project 1 is only read; project 2 receives every save and delete.
     */
    private static final String PROJECT_1 = "/backend/plugin/waj/configuration/project/1";
    private static final String PROJECT_2 = "/backend/plugin/waj/configuration/project/2";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private RemoteSynchronisationDao remoteSynchronisationDao;

    /**
     * Every request sent through here carries basic credentials for the admin user.
     */
    private ResultActions asAdmin(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request.with(httpBasic("admin", "admin")));
    }

    /**
     * Always targets project 2 with a JSON body, so each call replaces that project's
     * configuration.
     */
    private ResultActions save(String json) throws Exception {
        return asAdmin(post(PROJECT_2).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    @Test
    void indexPageIsForSignedInUsers() throws Exception {
        // Without credentials the index is refused with 401. With them, /plugin/waj/index forwards
        // to the static index.html, which holds the app's mount div.
        mvc.perform(get("/plugin/waj/index")).andExpect(status().isUnauthorized());
        asAdmin(get("/plugin/waj/index")).andExpect(forwardedUrl("/plugin/waj/index.html"));
        asAdmin(get("/plugin/waj/index.html")).andExpect(content().string(Matchers.containsString("<div id=\"app\">")));
    }

    @Test
    void unconfiguredProjectGetsNoneEntriesAndOnlyTrackersWithCredentials() throws Exception {
        // An unconfigured project returns no projectKey and no requestTypes. The server list
        // starts with the placeholder id 0 named None, followed by tracker ids in the order 1, 3,
        // 2, 4, and the projects list holds only the None entry.
        asAdmin(get(PROJECT_1)).andExpect(status().isOk())
                .andExpect(jsonPath("$.project.name").value("Test project"))
                .andExpect(jsonPath("$.configurationForProject.projectId").value(1))
                .andExpect(jsonPath("$.configurationForProject.projectKey").doesNotExist())
                .andExpect(jsonPath("$.pluginConfiguration.servers[*].id").value(Matchers.contains(0, 1, 3, 2, 4)))
                .andExpect(jsonPath("$.pluginConfiguration.servers[0].name").value("None"))
                .andExpect(jsonPath("$.pluginConfiguration.projects[*].name").value(Matchers.contains("None")))
                .andExpect(jsonPath("$.pluginConfiguration.requestTypes").doesNotExist());
    }

    @Test
    void savedConfigurationIsReadBackWithItsSynchronisationAndRemoved() throws Exception {
        // The stored custom field keeps its value "10300" and comes back unchanged on the next
        // read.
        save("""
                {"serverJira": 1, "projectKey": "SYNC", "requestType": 10001, "finalState": "Done",
                 "listCufs": [{"idCuf": "customfield_10010", "typeCuf": "select", "valueCuf": "10300"}]}""").andExpect(status().isOk());
        // Reading back shows the saved choices, and also server 1's project keys in the order
        // SYNC, OPS and request types in the order Task, Bug.
        asAdmin(get(PROJECT_2))
                .andExpect(jsonPath("$.configurationForProject.serverJira").value(1))
                .andExpect(jsonPath("$.configurationForProject.finalState").value("Done"))
                .andExpect(jsonPath("$.configurationForProject.listCufs[0].valueCuf").value("10300"))
                .andExpect(jsonPath("$.pluginConfiguration.projects[*].key").value(Matchers.contains("SYNC", "OPS")))
                .andExpect(jsonPath("$.pluginConfiguration.requestTypes[*].name").value(Matchers.contains("Task", "Bug")));
        // A second save to the same project switches it to OPS with request type 10011, without
        // any custom fields.
        save("""
                {"serverJira": 1, "projectKey": "OPS", "requestType": 10011, "finalState": "Done"}""").andExpect(status().isOk());
        // After two saves, exactly one synchronisation exists for project 2 under the plug-in's
        // id.
        List<RemoteSynchronisation> synchronisations = remoteSynchronisationDao.findByProjectIdAndKind(2L, "henix.plugin.automation.workflow.automjira");
        // The remaining synchronisation reflects the second save: its query is built from project
        // key OPS and issue type 10011, and it points at server 1.
        assertThat(synchronisations).singleElement()
                .satisfies(sync -> assertThat(sync.getSelectValue()).isEqualTo("project =OPS AND issuetype = 10011"))
                .satisfies(sync -> assertThat(sync.getServer().getId()).isEqualTo(1L));

        // DELETE removes the configuration; the following read shows no serverJira at all.
        asAdmin(delete(PROJECT_2)).andExpect(status().isOk());
        asAdmin(get(PROJECT_2)).andExpect(jsonPath("$.configurationForProject.serverJira").doesNotExist());
    }

    @Test
    void invalidConfigurationIsRefused() throws Exception {
        // Server id 0 is the None placeholder, so choosing it is refused with 400.
        save("""
                {"serverJira": 0, "projectKey": "SYNC", "requestType": 10001, "finalState": "Done"}""").andExpect(status().isBadRequest());
        // A project key made only of blank space is refused in the same way.
        save("""
                {"serverJira": 1, "projectKey": " ", "requestType": 10001, "finalState": "Done"}""").andExpect(status().isBadRequest());
    }

    @Test
    void usersWhoAreNotAdminAreRefused() throws Exception {
        // A signed-in user without admin rights gets 403 both on the page data and on the server
        // project lookup.
        mvc.perform(get(PROJECT_1).with(user("guest"))).andExpect(status().isForbidden());
        mvc.perform(get(PROJECT_1 + "/server/1/projects").with(user("guest"))).andExpect(status().isForbidden());
    }

    @Test
    void serverProjectsComeFromJiraOrTheNoneEntry() throws Exception {
        // Servers 1 and 2 both list the keys SYNC and OPS, in that order.
        asAdmin(get(PROJECT_1 + "/server/1/projects")).andExpect(jsonPath("$[*].key").value(Matchers.contains("SYNC", "OPS")));
        asAdmin(get(PROJECT_1 + "/server/2/projects")).andExpect(jsonPath("$[*].key").value(Matchers.contains("SYNC", "OPS")));
        // Server id 0 asks no Jira and yields just the placeholder entry with id 0.
        asAdmin(get(PROJECT_1 + "/server/0/projects")).andExpect(jsonPath("$[*].id").value(Matchers.contains(0)));
    }

    @Test
    void requestTypesOfAProject() throws Exception {
        // The OPS project's request types come back in order: 10011 Story, then 10012 Epic.
        asAdmin(get(PROJECT_1 + "/server/1/projects/OPS/request-types"))
                .andExpect(jsonPath("$[*].id").value(Matchers.contains(10011, 10012)))
                .andExpect(jsonPath("$[*].name").value(Matchers.contains("Story", "Epic")));
    }

    @Test
    void mandatoryCustomFieldsLeaveOutSystemFieldsAndConvertAllowedValues() throws Exception {
        // For issue type 10001 on server 3, the priority field and three custom fields are kept,
        // in that order. The assertions also check the input type of each and the conversion of
        // priority options into scalars. For the cascading select, the first option's children
        // come back as composites Paris and Berlin.
        asAdmin(get(PROJECT_1 + "/server/3/projects/SYNC/issueType/10001/mandatoryCufs"))
                .andExpect(jsonPath("$[*].idCuf").value(Matchers.contains("priority", "customfield_10010", "customfield_10014", "customfield_10017")))
                .andExpect(jsonPath("$[*].typeCuf").value(Matchers.contains("select", "select", "cascadingselect", "number")))
                .andExpect(jsonPath("$[0].allowedValues[*].scalar").value(Matchers.contains("High", "Medium", "Low")))
                .andExpect(jsonPath("$[2].allowedValues[0].composite[*].scalar").value(Matchers.contains("Paris", "Berlin")));
    }

    @Test
    void remoteIssueExistsOrTheErrorReachesTheCaller() throws Exception {
        // createEpic's returned key is used in the path, and an existing issue answers the string
        // true.
        asAdmin(get(PROJECT_1 + "/server/1/remoteIssue/" + createEpic("Remote epic")))
                .andExpect(content().string("true"));
        // MockMvc rethrows an exception the handler leaves unhandled, wrapped in ServletException.
        // So a missing issue reaches the test as a RestClientException cause rather than as an
        // error status.
        ServletException error = assertThrows(ServletException.class, () -> asAdmin(get(PROJECT_1 + "/server/1/remoteIssue/OPS-999")));
        assertThat(error.getCause()).isInstanceOf(RestClientException.class).hasMessageContaining("Issue does not exist");
    }
}
