/*
 * Builds the data for the Jira synchronisation settings page of a project and saves those
 * settings. getConfigurationPage reads the stored plugin map and lists bugtrackers of kinds
 * "jira.rest" and "jira.cloud", keeping only those usable without a user login. It then loads
 * projects from the configured server, and loads request types only while the configured project
 * key is still listed there. configurePlugin stores the settings through pluginDao first, then
 * creates or updates one RemoteSynchronisation from the stored map. Map keys shared across methods
 * are "serverForProject", "projectKey" and "requestType", and a server id of 0 means no server is
 * selected.
 */
package org.bravibex.tm.plugin.workflow.automjira.service;

import jakarta.inject.Provider;
import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.bravibex.csp.core.bugtracker.core.BugTrackerNoCredentialsException;
import org.bravibex.tm.api.workspace.WorkspaceType;
import org.bravibex.tm.domain.bugtracker.BugTracker;
import org.bravibex.tm.domain.project.Project;
import org.bravibex.tm.domain.synchronisation.RemoteSynchronisation;
import org.bravibex.tm.plugin.workflow.automjira.client.JiraClient;
import org.bravibex.tm.plugin.workflow.automjira.domain.Configuration;
import org.bravibex.tm.plugin.workflow.automjira.domain.ConfigurationForProject;
import org.bravibex.tm.plugin.workflow.automjira.domain.CustomFieldInfo;
import org.bravibex.tm.plugin.workflow.automjira.domain.RestThirdPartyServer;
import org.bravibex.tm.plugin.workflow.automjira.helpers.LocaleWithFallback;
import org.bravibex.tm.plugin.workflow.automjira.helpers.Util;
import org.bravibex.tm.plugin.workflow.automjira.repository.PluginDao;
import org.bravibex.tm.plugin.workflow.automjira.synchronisation.service.RemoteIssueFinderService;
import org.bravibex.tm.service.bugtracker.BugTrackerFinderService;
import org.bravibex.tm.service.bugtracker.BugTrackerManagerService;
import org.bravibex.tm.service.internal.repository.ProjectDao;
import org.bravibex.tm.service.internal.repository.RemoteSynchronisationDao;
import org.bravibex.tm.service.project.GenericProjectManagerService;
import org.bravibex.tm.service.security.PermissionEvaluationService;
import org.bravibex.tm.service.servers.ServerAuthConfiguration;
import org.bravibex.tm.service.servers.StoredCredentialsManager;
import org.bravibex.tm.service.spi.GenericServerOAuth2Conf;
import org.bravibex.tm.web.i18n.InternationalizationHelper;

import workflowautomjira.com.atlassian.jira.rest.client.api.RestClientException;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.BasicProject;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.Issue;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.IssueType;

/**
 * Service to manage data for squashTM to JIRA synchronization configuration pages.
 */
@Service
@Transactional
public class ConfigurationServiceImpl implements ConfigurationService {

    /**
     * Message key for the "None" entry that is placed first in the server, project and request
     * type lists.
     */
    public static final String LABEL_NONE = "label.None";
    private final PluginDao pluginDao;
    private final StoredCredentialsManager storedCredentialsManager;
    private final InternationalizationHelper i18nhelper;
    private final BugTrackerFinderService serverFinder;
    /**
     * Each remote call takes a client from this provider inside try-with-resources, so the client
     * is closed when the call ends, even on failure.
     */
    private final Provider<JiraClient> provider;
    private final BugTrackerManagerService btService;
    private final GenericProjectManagerService projectManager;

    private final RemoteIssueFinderService remoteIssueFinderService;
    private final ProjectDao projectDao;
    private final RemoteSynchronisationDao remoteSynchronisationDao;
    private final PermissionEvaluationService permissionEvaluationService;

    /**
     * Field-injected rather than passed to the constructor; only addRemoteSynchronisation uses it,
     * to persist and flush the sync.
     */
    @PersistenceContext
    private EntityManager entityManager;

    public ConfigurationServiceImpl(PluginDao pluginDao,
                                    StoredCredentialsManager storedCredentialsManager,
                                    InternationalizationHelper i18nhelper,
                                    BugTrackerFinderService serverFinder,
                                    Provider<JiraClient> provider,
                                    BugTrackerManagerService btService,
                                    GenericProjectManagerService projectManager,
                                    RemoteIssueFinderService remoteIssueFinderService,
                                    ProjectDao projectDao,
                                    RemoteSynchronisationDao remoteSynchronisationDao,
                                    PermissionEvaluationService permissionEvaluationService) {
        this.pluginDao = pluginDao;
        this.storedCredentialsManager = storedCredentialsManager;
        this.i18nhelper = i18nhelper;
        this.serverFinder = serverFinder;
        this.provider = provider;
        this.btService = btService;
        this.projectManager = projectManager;
        this.remoteIssueFinderService = remoteIssueFinderService;
        this.projectDao=projectDao;
        this.remoteSynchronisationDao = remoteSynchronisationDao;
        this.permissionEvaluationService=permissionEvaluationService;
    }

    // *************** Methods *****************************************************************************************************

    /**
     * This method initializes configuration page
     * @param projectId Id of current Project
     * @return Configuration
     */
    @Override
    @PreAuthorize("hasPermission(#projectId, 'org.bravibex.tm.domain.project.Project', 'MANAGE_PROJECT')  or hasRole('ROLE_ADMIN')")
    public Configuration getConfigurationPage(Long projectId) {
        // Stays null when the configured project is no longer listed, so the page receives null
        // request types rather than an empty list.
        List<IssueType> listRequestTypes = null;
        // The map is empty when nothing has been stored for the project; initListProjects then
        // returns only the None entry.
        Map<String, String> conf = projectManager.getPluginConfiguration(projectId, WorkspaceType.TEST_CASE_WORKSPACE, "henix.plugin.automation.workflow.automjira");
        Configuration configuration=new Configuration();

        //To get all Jira Cloud and Jira server type servers
        List<BugTracker> bugtrackers = btService.findByKind("jira.rest");
        List<BugTracker> cloudBugtrackers = btService.findByKind("jira.cloud");

        // addAll writes into the list returned by findByKind, so that list must be modifiable.
        bugtrackers.addAll(cloudBugtrackers);

        // This may call Jira through getProjectByIdServer and can throw
        // BugTrackerNoCredentialsException when the configured server cannot be reached.
        List<BasicProject> listProjects= initListProjects(conf);

        // seek if configured jira project still exist on the jira server.
        boolean isProjectStillExist = listProjects.stream().anyMatch(it -> it.getKey().equals(conf.get("projectKey")));

        // With an empty map the only project is None, whose key is "". That never equals the
        // missing projectKey, so no request types are fetched. Likewise, if "ABC" was stored but
        // is no longer listed, the value stays null.
        if (isProjectStillExist) {
            listRequestTypes = initListRequestType(conf);
        }

        // toRestServers drops servers without application-level access and puts the None server at
        // index 0.
        configuration.setServers(toRestServers(bugtrackers));
        configuration.setRequestTypes(listRequestTypes);
        configuration.setProjects(listProjects);
        return configuration;
    }

    @Override
    @PreAuthorize("hasPermission(#projectId, 'org.bravibex.tm.domain.project.Project', 'MANAGE_PROJECT')  or hasRole('ROLE_ADMIN')")
    public ConfigurationForProject getConfigurationForProject(Long projectId) {
        // The project id is set after loading, so the returned object always carries the id that
        // was asked for.
        ConfigurationForProject confForProject = pluginDao.loadConfigurationForProject(projectId);
        confForProject.setProjectId(projectId);
        return confForProject;
    }

    @Override
    public Collection<RestThirdPartyServer> toRestServers(List<BugTracker> btrackers){
        // Keeps a server only if hasAppLevelCredentialsWithoutRefresh accepts it: either stored
        // application-level credentials or an OAuth2 client-credentials setup. A server that has
        // only user credentials is left out of the list.
        List<RestThirdPartyServer> servers = btrackers
            .stream()
            .filter(this::hasAppLevelCredentialsWithoutRefresh)
            .map( (BugTracker bt) -> new RestThirdPartyServer(bt.getId(), bt.getName(), bt.getUrl()))
            .collect(Collectors.toList());

        String nullServerName = i18nhelper.internationalize(LABEL_NONE, LocaleWithFallback.getLocaleWithFallback());
        // Id 0 with a null URL is the "no server" value; getProjectByIdServer, initListProjects
        // and initListRequestType all treat 0 as nothing selected.
        RestThirdPartyServer nullServer = new RestThirdPartyServer(0L, nullServerName, null);

        // Inserting at the front lists None before every real server, for example [None, Jira A,
        // Jira B].
        servers.addFirst(nullServer);
        return servers;
    }

    @Override
    public void addRemoteSynchronisation(Long projectId, Map<String, String> conf) {
        RemoteSynchronisation sync = null;

        // Looks up the syncs of this plugin kind for the project; configurePlugin relies on this
        // to update rather than duplicate.
        List<RemoteSynchronisation> listSync = remoteSynchronisationDao.findByProjectIdAndKind(projectId, "henix.plugin.automation.workflow.automjira");

        // When several syncs are found, the loop leaves the last one in sync, so only that one is
        // updated.
        if (!listSync.isEmpty()) {
            for (RemoteSynchronisation existingSync : listSync) {
                sync=existingSync;
            }
        }
        else{
            sync=new RemoteSynchronisation();
        }
        // getReferenceById returns a proxy without a select, so an unknown project id only fails
        // once the reference is used or flushed.
        Project project = projectDao.getReferenceById(projectId);
        // Long.parseLong throws NumberFormatException when "serverForProject" is missing or not
        // numeric.
        BugTracker bugtracker = serverFinder.findById(Long.parseLong(conf.get("serverForProject")));

        sync.setKind("henix.plugin.automation.workflow.automjira");
        sync.setName("automJiraSync");
        sync.setProject(project);
        sync.setServer(bugtracker);
        sync.setSelectType("QUERY");
        // With projectKey "ABC" and requestType "10001", the stored query is "project =ABC AND
        // issuetype = 10001".
        sync.setSelectValue(createQuery(conf));
        sync.setSynchronisationEnable(true);

        // A new sync is inserted here. A sync loaded in this transaction is already managed, so
        // its setter changes are written by the flush. The flush makes database errors surface
        // inside this call.
        entityManager.persist(sync);
        entityManager.flush();
    }

    @Override
    @SneakyThrows
    public List<CustomFieldInfo> getMandatoryCustomFieldsByIssueTypeId( String projectKey, Long issueTypeId, Long idServer) {
        // No @PreAuthorize is used here because there is no project id to check, so a general
        // project-management or admin check runs first.
        permissionEvaluationService.checkAtLeastOneProjectManagementPermissionOrAdmin();
        // @SneakyThrows lets checked exceptions, such as those from authentication or closing the
        // client, escape without being declared.
        try(JiraClient jiraClient = provider.get()) {
            BugTracker bugtracker = serverFinder.findById(idServer);
            jiraClient.jiraClientAuthentication(bugtracker);
            return jiraClient.listMandatoryCufsInfoForIssueType(projectKey, issueTypeId);
        } catch (BugTrackerNoCredentialsException ex) {
            String message = i18nhelper.internationalize("thirdpartyserver.admin.messages.testcreds.fail", LocaleWithFallback.getLocaleWithFallback());
            // Rethrows with a localized message and keeps the original exception as the cause.
            throw new BugTrackerNoCredentialsException(message, ex);
        }
    }

    /**
     * This method permits to save the configuration of the current project and to add its remote synchronisation
     * @param projectId Id of the current project
     * @param configForProject values of configuration's setup for the current project
     */
    @Override
    @PreAuthorize("hasPermission(#projectId, 'org.bravibex.tm.domain.project.Project', 'MANAGE_PROJECT')  or hasRole('ROLE_ADMIN')")
    public void configurePlugin(Long projectId, ConfigurationForProject configForProject) {
        // The order matters: the sync query is built from the map as stored, not from the raw
        // input object.
        Map<String, String> conf = pluginDao.storeConfigurationForProject(projectId, configForProject);
        addRemoteSynchronisation(projectId, conf);
    }

    @Override
    public List<BasicProject> initEmptyListProjectsJira() {
        // none project option selected
        String nullProjectName = i18nhelper.internationalize(LABEL_NONE, LocaleWithFallback.getLocaleWithFallback());
        // The None project has id 0 and an empty key, so it never matches a real configured
        // project key.
        return Collections.singletonList(new BasicProject(null, "", 0L, nullProjectName));
    }

    @Override
    public List<IssueType> initEmptyListRequestType() {
        // none request type selected
        String nullProjectName = i18nhelper.internationalize(LABEL_NONE, LocaleWithFallback.getLocaleWithFallback());
        // Request type with id 0, used as the "none selected" choice when no configuration exists.
        return Collections.singletonList(new IssueType(null, 0L, nullProjectName, false, "", null));
    }

    /**
     * This method returns the projects of a configured Jira server
     * @param idServer Jira server id
     * @return get all project associate to configured Jira Server
     */
    @Override
    @SneakyThrows
    public List<BasicProject> getProjectByIdServer(Long idServer) {
        permissionEvaluationService.checkAtLeastOneProjectManagementPermissionOrAdmin();
        // Server id 0 returns the None list without contacting Jira.
        if (idServer == 0) {
           return initEmptyListProjectsJira();
        }
        // The server is looked up before the try so that the catch block can put its name in the
        // error message.
        BugTracker bugtracker = serverFinder.findById(idServer);
        try (JiraClient jiraClient = provider.get()) {
            jiraClient.jiraClientAuthentication(bugtracker);
            return Util.toList(jiraClient.getAllVisibleProjects());
        } catch (BugTrackerNoCredentialsException | NoSuchElementException ex) {
            // The server name fills the message's first argument. The English text is used when
            // the key has no translation. NoSuchElementException is reported the same way as
            // missing credentials.
            String message = i18nhelper.getMessage("workflow.automation.jira.server.no-credentials-message",
                new Object[]{bugtracker.getName()}, "Unable to connect to or retrieve projects from bugtracker. Please check that the server credentials and configuration are correct.", LocaleWithFallback.getLocaleWithFallback());
            throw new BugTrackerNoCredentialsException(message, ex);
        }
    }

    @Override
    @SneakyThrows
    public List<IssueType> getRequestTypesByProject(String projectKey, Long serverId) {
        // Same pattern as getMandatoryCustomFieldsByIssueTypeId: check permission, authenticate a
        // fresh client, then convert missing credentials into a localized error.
        permissionEvaluationService.checkAtLeastOneProjectManagementPermissionOrAdmin();
        try(JiraClient jiraClient = provider.get()) {
            BugTracker bugtracker = serverFinder.findById(serverId);
            jiraClient.jiraClientAuthentication(bugtracker);
            return Util.toList(jiraClient.getRequestTypesByProject(projectKey));
        } catch (BugTrackerNoCredentialsException ex) {
            String message = i18nhelper.internationalize("thirdpartyserver.admin.messages.testcreds.fail", LocaleWithFallback.getLocaleWithFallback());
            throw new BugTrackerNoCredentialsException(message, ex);
        }
    }

    @Override
    @PreAuthorize("hasPermission(#projectId, 'org.bravibex.tm.domain.project.Project', 'MANAGE_PROJECT')  or hasRole('ROLE_ADMIN')")
    public void removeConfigurationPlugin(Long projectId) {
        pluginDao.removeConfigurationPlugin(projectId);
    }

    /**
     * Query Jira to retrieve the ticket's information by inputting a remote key.
     * @param remoteIssueKey remote key of the Jira ticket.
     * @param serverId Id of configured server.
     * @return Jira ticket info
     * @throws RestClientException If the Jira query fails.
     */
    @Override
    public Issue getRemoteIssueKey(String remoteIssueKey, Long  serverId) throws RestClientException {
        // The Jira query runs through remoteIssueFinderService, and any RestClientException from
        // it reaches the caller unchanged.
        permissionEvaluationService.checkAtLeastOneProjectManagementPermissionOrAdmin();
        BugTracker bugtracker = serverFinder.findById(serverId);
        return remoteIssueFinderService.findRemoteIssueByKey(remoteIssueKey, bugtracker);
    }

    /**
     * This method function is to retrieve all request types from the configured project on the Jira server based on the server ID and project key..
     * @param conf AutomJira plugin configuration map
     * @return list of request types
     */
    @Override
    public List<IssueType> initListRequestType(Map<String, String> conf) {
        List<IssueType> listRequestTypes = new ArrayList<>();
        Long serverId = null;
        // An empty map gives the None entry. A map that has a server but no usable project gives
        // an empty list instead.
        if (conf.isEmpty()) {
            listRequestTypes = initEmptyListRequestType();
        }
        else {
            String projectKey = conf.get("projectKey");
            if (conf.containsKey("serverForProject")){
                // Long.valueOf throws NumberFormatException on a non-numeric stored value.
                serverId = Long.valueOf(conf.get("serverForProject"));
            }
            // For example, {"projectKey":"ABC","serverForProject":"0"} skips the remote call and
            // returns an empty list.
            if (!StringUtils.isBlank(projectKey) && serverId != null && !serverId.equals(0L) ) {
                listRequestTypes=Util.toList(getRequestTypesByProject(projectKey, serverId));
            }
        }
        return listRequestTypes;
    }

    /**
     * This method retrieves all projects from the configured server on the Jira server.
     * @param conf configuration map of current project
     * @return list of all project of the configured server
     */
    @Override
    public List<BasicProject> initListProjects(Map<String, String> conf) {
        List<BasicProject> listProjects = new ArrayList<>();

        // As in initListRequestType, an empty map yields the single None entry, while a stored
        // server id of 0 or no server key yields an empty list.
        if (conf.isEmpty()){
            listProjects = initEmptyListProjectsJira();
        }
        else {
            // No server in the configuration: id is null
            Long idServer = conf.get("serverForProject") !=null ? Long.valueOf(conf.get("serverForProject")) : null;

            // Checks that a server other than None is configured
            if (idServer != null && !idServer.equals(0L)) {
                // This can throw BugTrackerNoCredentialsException, which the caller
                // getConfigurationPage does not catch.
                listProjects = Util.toList(getProjectByIdServer(idServer));
            }
        }
        return listProjects;
    }

    // **************** Private functions ******************************************************************************************

    private boolean hasAppLevelCredentialsWithoutRefresh(BugTracker bugtracker){
        // Stored application-level credentials are checked first; only when there are none is the
        // auth configuration examined.
        long serverId = bugtracker.getId();
        if (storedCredentialsManager.unsecuredFindAppLevelCredentials(serverId) != null) {
            return true;
        }
        ServerAuthConfiguration authConf = storedCredentialsManager.unsecuredFindServerAuthConfiguration(serverId);
        // Accepts a server whose OAuth2 configuration describes a client-credentials grant,
        // because that grant needs no stored user token.
        return GenericServerOAuth2Conf.describesClientCredentialsGrant(authConf);
    }

    private String createQuery(Map<String, String> conf) {
           // Values are concatenated without quoting; a missing key becomes the text "null",
           // giving for example "project =null AND issuetype = null".
           return "project =" + (conf.get("projectKey")) + " AND issuetype = " + (conf.get("requestType"));
    }
}
