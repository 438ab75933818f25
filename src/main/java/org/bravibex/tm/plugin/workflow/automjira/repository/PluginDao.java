/*
 * Stores and loads one project's plug-in settings as key/value rows. Writes go by native SQL
 * straight into PLUGIN_CONFIGURATION under this plug-in's id and the test case workspace. Reads go
 * through the host's GenericProjectManagerService for the same project, workspace and plug-in id.
 * Storing always deletes the old rows first, so a project never keeps entries from an earlier
 * configuration. The native queries need the caller's transaction to be active.
 */
package org.bravibex.tm.plugin.workflow.automjira.repository;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.springframework.stereotype.Repository;
import org.bravibex.tm.api.workspace.WorkspaceType;
import org.bravibex.tm.plugin.workflow.automjira.domain.ConfigurationForProject;
import org.bravibex.tm.plugin.workflow.automjira.domain.CustomFieldInfo;
import org.bravibex.tm.service.project.GenericProjectManagerService;

/**
 * A project's configuration, kept in the host's plug-in configuration of the test case workspace,
 * one entry a key; the custom fields are kept as JSON.
 */
@Repository
public class PluginDao {

    /**
     * Plug-in id written into every row. The reads and the delete use it too, so changing it hides
     * all existing configurations.
     */
    private static final String PLUGIN_ID = "henix.plugin.automation.workflow.automjira";
    /**
     * Every row goes into the test case workspace, saved by its enum name.
     */
    private static final WorkspaceType WORKSPACE = WorkspaceType.TEST_CASE_WORKSPACE;
    /**
     * Key of the entry holding the custom fields as a JSON array.
     */
    private static final String LIST_CUFS = "listCufs";

    private final GenericProjectManagerService projectManager;
    private final ObjectMapper objectMapper;

    /**
     * Field-injected by the container rather than through the constructor, and used only for the
     * native queries.
     */
    @PersistenceContext
    private EntityManager entityManager;

    public PluginDao(GenericProjectManagerService projectManager, ObjectMapper objectMapper) {
        this.projectManager = projectManager;
        this.objectMapper = objectMapper;
    }

    /**
     * Replaces the project's configuration and returns what was stored.
     */
    @SneakyThrows
    public Map<String, String> storeConfigurationForProject(Long projectId, ConfigurationForProject configForProject) {
        // Gathers the five entries first so the same map can be inserted and then returned to the
        // caller.
        Map<String, String> conf = new HashMap<>();
        // String.valueOf turns the server and request type ids into decimal text, which the load
        // path parses back with Long.valueOf.
        conf.put("serverForProject", String.valueOf(configForProject.getServerJira()));
        conf.put("projectKey", configForProject.getProjectKey());
        conf.put("requestType", String.valueOf(configForProject.getRequestType()));
        conf.put("finalState", configForProject.getFinalState());
        // Serialises the whole CustomFieldInfo list, allowed values included; a null list is
        // written as the JSON literal null.
        conf.put(LIST_CUFS, objectMapper.writeValueAsString(configForProject.getListCufs()));
        // Deleting before inserting makes the store a full replacement and avoids duplicate keys
        // for the project.
        removeConfigurationPlugin(projectId);
        // Runs one insert per entry, five in all, each bound to the project, workspace name and
        // plug-in id.
        conf.forEach((key, value) -> entityManager
                .createNativeQuery("insert into PLUGIN_CONFIGURATION (PROJECT_ID, WORKSPACE, PLUGIN_ID, CONF_KEY, CONF_VALUE) values (?, ?, ?, ?, ?)")
                .setParameter(1, projectId).setParameter(2, WORKSPACE.name()).setParameter(3, PLUGIN_ID)
                .setParameter(4, key).setParameter(5, value)
                .executeUpdate());
        return conf;
    }

    /**
     * The project's configuration; an empty one when the project has none.
     */
    @SneakyThrows
    public ConfigurationForProject loadConfigurationForProject(Long projectId) {
        // Loads all entries of this project, workspace and plug-in as a key-to-value map.
        Map<String, String> conf = projectManager.getPluginConfiguration(projectId, WORKSPACE, PLUGIN_ID);
        ConfigurationForProject configForProject = new ConfigurationForProject();
        // With no rows, every field of the new object keeps its default, which is what an
        // unconfigured project receives.
        if (!conf.isEmpty()) {
            // Expects the numeric text written by the store path; text that is not a number makes
            // Long.valueOf throw NumberFormatException.
            configForProject.setServerJira(Long.valueOf(conf.get("serverForProject")));
            configForProject.setProjectKey(conf.get("projectKey"));
            configForProject.setRequestType(Long.valueOf(conf.get("requestType")));
            configForProject.setFinalState(conf.get("finalState"));
            // The anonymous TypeReference keeps the element type, so Jackson builds
            // CustomFieldInfo objects instead of maps.
            configForProject.setListCufs(objectMapper.readValue(conf.get(LIST_CUFS), new TypeReference<List<CustomFieldInfo>>() { }));
        }
        return configForProject;
    }

    /**
     * Deletes every row of this project's configuration for the plug-in in the test case
     * workspace; with no rows present it changes nothing.
     */
    public void removeConfigurationPlugin(Long projectId) {
        entityManager.createNativeQuery("delete from PLUGIN_CONFIGURATION where PROJECT_ID = ? and WORKSPACE = ? and PLUGIN_ID = ?")
                .setParameter(1, projectId).setParameter(2, WORKSPACE.name()).setParameter(3, PLUGIN_ID)
                .executeUpdate();
    }
}
