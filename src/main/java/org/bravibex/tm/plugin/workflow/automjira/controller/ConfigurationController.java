/*
 * Exposes the plugin's per-project configuration as JSON endpoints under the project path, and
 * every handler passes its path values straight to the configuration service. A GET on the base
 * path builds the page model from three separate lookups. The GET handlers under
 * /server/{serverId} query the remote tracker server picked by that id for projects, request
 * types, mandatory custom fields and whether an issue exists. The POST and DELETE handlers write
 * or remove the stored configuration. The controller keeps no state beyond its two injected
 * collaborators, so its calls need no particular order.
 */
package org.bravibex.tm.plugin.workflow.automjira.controller;

import jakarta.validation.Valid;

import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.bravibex.tm.domain.project.GenericProject;
import org.bravibex.tm.plugin.workflow.automjira.domain.Configuration;
import org.bravibex.tm.plugin.workflow.automjira.domain.ConfigurationForProject;
import org.bravibex.tm.plugin.workflow.automjira.domain.CustomFieldInfo;
import org.bravibex.tm.plugin.workflow.automjira.service.ConfigurationService;
import org.bravibex.tm.service.project.GenericProjectFinder;

import workflowautomjira.com.atlassian.jira.rest.client.api.RestClientException;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.BasicProject;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.IssueType;

/**
 * The explicit bean name registers this controller under that name instead of the default one
 * derived from the class name.
 */
@Controller("squash.tm.plugin.automjira.configurationController")
@RequestMapping("backend/plugin/waj/configuration/project/{projectId}")
public class ConfigurationController {
    private final ConfigurationService pluginService;
    private final GenericProjectFinder genericProjectFinder;

    public ConfigurationController(ConfigurationService pluginService, GenericProjectFinder genericProjectFinder) {
        this.pluginService = pluginService;
        this.genericProjectFinder = genericProjectFinder;
    }

    /**
     * Each of the three parts is fetched on its own from the same path id, so a lookup that
     * returns null leaves only that property null in the JSON.
     */
    @GetMapping()
    @ResponseBody
    public ConfigPageModel getConfigForProject(@PathVariable("projectId") Long projectId){
        ConfigPageModel configPageModel = new ConfigPageModel();
        configPageModel.setConfigurationForProject(pluginService.getConfigurationForProject(projectId));
        configPageModel.setPluginConfiguration(pluginService.getConfigurationPage(projectId));
        configPageModel.setProject(genericProjectFinder.findById(projectId));
        return configPageModel;
    }

    @GetMapping("/server/{serverId}/projects")
    @ResponseBody
    public Iterable<BasicProject> getProjectByIdServer(@PathVariable("serverId") Long serverId){
        return pluginService.getProjectByIdServer(serverId);
    }

    @GetMapping("/server/{serverId}/projects/{projectKey}/request-types")
    @ResponseBody
    public List<IssueType> getRequestTypeByIdServer(@PathVariable("projectKey") String projectKey, @PathVariable("serverId") Long serverId){
        // The service takes the project key before the server id, the reverse of the parameter
        // order here.
        return pluginService.getRequestTypesByProject(projectKey, serverId);
    }

    @GetMapping("/server/{serverId}/projects/{projectKey}/issueType/{issueTypeId}/mandatoryCufs")
    @ResponseBody
    public List<CustomFieldInfo> getMandatoryCufsForIssueType(@PathVariable("projectKey") String projectKey, @PathVariable("serverId") Long serverId, @PathVariable("issueTypeId") Long issueTypeId){
        // The service takes the issue type id before the server id, which differs from the order
        // of the variables in the URL.
        return pluginService.getMandatoryCustomFieldsByIssueTypeId(projectKey, issueTypeId, serverId);
    }

    @GetMapping("/server/{serverId}/remoteIssue/{remoteIssueKey}")
    @ResponseBody
    public boolean remoteIssueExist(@PathVariable("remoteIssueKey") String remoteIssueKey, @PathVariable("serverId") Long serverId) throws RestClientException{
        // Any non-null key from the service counts as an existing issue; a RestClientException
        // raised by the lookup propagates out of the handler rather than turning into false.
        if (pluginService.getRemoteIssueKey(remoteIssueKey, serverId) != null) {
            return true;
        }
        return false;
    }

    @PostMapping
    @ResponseBody
    public void configurePlugin(@PathVariable("projectId") Long projectId, @Valid @RequestBody ConfigurationForProject configForProject){
        pluginService.configurePlugin(projectId, configForProject);
    }

    @DeleteMapping
    @ResponseBody
    public void removeConfigurationPlugin(@PathVariable("projectId") Long projectId){
        pluginService.removeConfigurationPlugin(projectId);
    }

    /**
     * Plain holder serialized as the GET response; its JSON property names come from the getter
     * names.
     */
    static class ConfigPageModel{
        private GenericProject project;

        private Configuration pluginConfiguration;

        private ConfigurationForProject configurationForProject;

        public GenericProject getProject() {
            return project;
        }

        public void setProject(GenericProject project) {
            this.project = project;
        }

        public Configuration getPluginConfiguration() {
            return pluginConfiguration;
        }

        public void setPluginConfiguration(Configuration pluginConfiguration) {
            this.pluginConfiguration = pluginConfiguration;
        }

        public ConfigurationForProject getConfigurationForProject() {
            return configurationForProject;
        }

        public void setConfigurationForProject(ConfigurationForProject configurationForProject) {
            this.configurationForProject = configurationForProject;
        }
    }
}
