// Stand-in of the host: reads the configuration a plug-in stored for a project and workspace.
package org.bravibex.tm.service.project;

import java.util.HashMap;
import java.util.Map;

import org.bravibex.tm.api.workspace.WorkspaceType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class GenericProjectManagerService {

    private final JdbcTemplate jdbcTemplate;

    public GenericProjectManagerService(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public Map<String, String> getPluginConfiguration(long projectId, WorkspaceType workspace, String pluginId) {
        Map<String, String> configuration = new HashMap<>();
        jdbcTemplate.query("select CONF_KEY, CONF_VALUE from PLUGIN_CONFIGURATION where PROJECT_ID = ? and WORKSPACE = ? and PLUGIN_ID = ?",
                row -> {
                    configuration.put(row.getString(1), row.getString(2));
                }, projectId, workspace.name(), pluginId);
        return configuration;
    }
}
