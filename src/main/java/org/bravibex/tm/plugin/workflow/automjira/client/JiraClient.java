/*
 * Wraps a Jira REST client to list projects, read issue-type and field metadata, create and update
 * issues, and search for changed issues during synchronisation. Callers must first call
 * initialize, or jiraClientAuthentication, which looks up credentials and then calls initialize.
 * Until then client is null and every remote call fails. initialize also sets isJiraCloudServer,
 * which picks between Cloud and server endpoints and paging styles: continuation tokens for Cloud
 * searches, numeric offsets otherwise. Most public methods block on the returned Promise with
 * claim(), so they run synchronously and let RestClientException propagate.
 */
package org.bravibex.tm.plugin.workflow.automjira.client;

import com.google.common.collect.Lists;

import jakarta.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.bravibex.csp.core.bugtracker.core.BugTrackerNoCredentialsException;
import org.bravibex.csp.core.bugtracker.core.UnsupportedAuthenticationModeException;
import org.bravibex.tm.core.foundation.logger.Logger;
import org.bravibex.tm.core.foundation.logger.LoggerFactory;
import org.bravibex.tm.domain.bugtracker.BugTracker;
import org.bravibex.tm.domain.servers.AuthenticationProtocol;
import org.bravibex.tm.domain.servers.BasicAuthenticationCredentials;
import org.bravibex.tm.domain.servers.Credentials;
import org.bravibex.tm.domain.servers.OAuth2Credentials;
import org.bravibex.tm.domain.synchronisation.RemoteSynchronisation;
import org.bravibex.tm.domain.testcase.TestCase;
import org.bravibex.tm.exception.bugtracker.BugTrackerManagerActionException;
import org.bravibex.tm.plugin.workflow.automjira.domain.CustomFieldInfo;
import org.bravibex.tm.plugin.workflow.automjira.extension.CustomJiraClientFactory;
import org.bravibex.tm.plugin.workflow.automjira.extension.ExtendedJiraRestClient;
import org.bravibex.tm.plugin.workflow.automjira.extension.ExtensionClient;
import org.bravibex.tm.plugin.workflow.automjira.helpers.ConvertValue;
import org.bravibex.tm.plugin.workflow.automjira.helpers.JiraHelper;
import org.bravibex.tm.plugin.workflow.automjira.helpers.LocaleWithFallback;
import org.bravibex.tm.plugin.workflow.automjira.helpers.Util;
import org.bravibex.tm.plugin.workflow.automjira.json.PageIssueTypeFieldsParser;
import org.bravibex.tm.plugin.workflow.automjira.service.JiraClientService;
import org.bravibex.tm.plugin.workflow.automjira.synchronisation.service.IssueProcessingHelperService;
import org.bravibex.tm.service.servers.CredentialsProvider;
import org.bravibex.tm.web.i18n.InternationalizationHelper;

import workflowautomjira.com.atlassian.httpclient.api.Request;
import workflowautomjira.com.atlassian.jira.rest.client.api.AuthenticationHandler;
import workflowautomjira.com.atlassian.jira.rest.client.api.GetCreateIssueMetadataOptionsBuilder;
import workflowautomjira.com.atlassian.jira.rest.client.api.IssueRestClient;
import workflowautomjira.com.atlassian.jira.rest.client.api.OptionalIterable;
import workflowautomjira.com.atlassian.jira.rest.client.api.ProjectRestClient;
import workflowautomjira.com.atlassian.jira.rest.client.api.RestClientException;
import workflowautomjira.com.atlassian.jira.rest.client.api.SearchRestClient;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.BasicIssue;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.BasicProject;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.CimFieldInfo;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.CimProject;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.Issue;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.IssueType;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.Page;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.Project;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.SearchResult;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.input.ComplexIssueInputFieldValue;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.input.FieldInput;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.input.IssueInput;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.input.IssueInputBuilder;
import workflowautomjira.com.atlassian.jira.rest.client.auth.BasicHttpAuthenticationHandler;
import workflowautomjira.io.atlassian.util.concurrent.Promise;
import workflowautomjira.jakarta.ws.rs.core.UriBuilder;

/**
 * Prototype scope gives each lookup a fresh instance, so the client and cloud flag set by
 * initialize are never shared between injection points.
 */
@Component("squash.tm.plugin.automjira.AutoWorkflowJiraClient")
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class JiraClient implements Closeable {

	private static final Logger LOGGER = LoggerFactory.getLogger(JiraClient.class);

	private static final String HTTP_AUTHORIZATION = "Authorization";
	private static final String ATLASSIAN_OAUTH2_REST_API_ENDPOINT_STARTER = "https://api.atlassian.com/ex/jira/";
	private static final String ISSUE_URL_SUFFIX = "/browse/";
	/**
	 * Both search methods pass this set, so synchronisation results carry only these issue fields
	 * rather than the full issue.
	 */
	private static final Set<String> FIELDS_TO_WATCH = new HashSet<>();

	static {
		FIELDS_TO_WATCH.add("summary");
		FIELDS_TO_WATCH.add("issuetype");
		FIELDS_TO_WATCH.add("created");
		FIELDS_TO_WATCH.add("updated");
		FIELDS_TO_WATCH.add("project");
		FIELDS_TO_WATCH.add("status");
		FIELDS_TO_WATCH.add("assignee");
	}

	/**
	 * Page size reused for Cloud project listing, JQL search batches and createmeta field pages.
	 */
	private static final int BATCH_SIZE = 50;

	private final InternationalizationHelper i18nHelper;
	private final CredentialsProvider credentialsProvider;
	private final IssueProcessingHelperService issueProcessingHelperService;
	private final JiraClientService jiraClientService;
	private final ConvertValue convertValue;
	private final JiraHelper jiraHelper;
	/**
	 * Resolved once at construction and used for every localized error message this instance
	 * builds.
	 */
	private final Locale locale;

	/**
	 * Null until initialize runs; close tolerates that, while every other method dereferences it.
	 */
	private ExtendedJiraRestClient client;
	/**
	 * Decides the project-listing call, the search paging style, and together with OAuth 2, the
	 * base URI.
	 */
	private boolean isJiraCloudServer;

	public JiraClient(InternationalizationHelper i18nHelper,
			final CredentialsProvider credentialsProvider,
			final IssueProcessingHelperService issueProcessingHelperService,
			final JiraClientService jiraClientService,
			final ConvertValue convertValue,
			final JiraHelper jiraHelper) {

		this.i18nHelper = i18nHelper;
		this.credentialsProvider = credentialsProvider;
		this.issueProcessingHelperService = issueProcessingHelperService;
		this.jiraClientService = jiraClientService;
		this.convertValue = convertValue;
		this.jiraHelper = jiraHelper;
		this.locale = LocaleWithFallback.getLocaleWithFallback();
	}


	/**
	 * Builds the REST client for one bug tracker. The base URI and the authentication handler are
	 * chosen independently: the URI from the server's kind and protocol, the handler from the
	 * credentials' own protocol.
	 */
	public void initialize(final BugTracker server, final Credentials credentials) {
		URI uri;
		try {
			// Case-insensitive match, so a kind of "JIRA.Cloud" also counts as Cloud.
			this.isJiraCloudServer = "jira.cloud".equalsIgnoreCase(server.getKind());

			// Only OAuth 2 on Cloud goes through the Atlassian API gateway. Basic auth on Cloud,
			// and any protocol on a server, use the configured URL as is.
			if(server.getAuthenticationProtocol() == AuthenticationProtocol.OAUTH_2 && isJiraCloudServer) {
				uri = generateJiraCloudApiBaseUrl(server, credentials);
			}else {
				uri = new URI(server.getUrl());
			}
		} catch (URISyntaxException ex) {
			// The raw URL is both a message argument and part of the default text. The checked
			// exception is rethrown unchecked, so callers need not declare it.
			String message = i18nHelper.getMessage("workflow.automation.jira.validation.invalidurl",
					new Object[] { server.getUrl() }, "Url " + server.getUrl() + " is not valid.", locale);
			LOGGER.error("[AUTOM-JIRA-SYNC] - {}", message);
			throw new RuntimeException(message, ex);
		}
		// May throw UnsupportedAuthenticationModeException for protocols other than basic or OAuth
		// 2, and then no client is created.
		AuthenticationHandler handler = createAuthenticationHandler(credentials);
		CustomJiraClientFactory factory = new CustomJiraClientFactory();
		this.client = factory.create(uri, handler);
	}

	/**
	 * Casts the credentials to OAuth2Credentials, so it must only be reached with OAuth 2
	 * credentials. The helper resolves the site's cloud id, which is appended to the gateway
	 * prefix.
	 */
	private URI generateJiraCloudApiBaseUrl(BugTracker bugTracker, Credentials credentials) throws URISyntaxException {
		String cloudId = jiraHelper.getCloudIdForOauth2ApiRequest(bugTracker, (OAuth2Credentials) credentials);
		return new URI(ATLASSIAN_OAUTH2_REST_API_ENDPOINT_STARTER + cloudId);
	}

	/**
	 * Uses the tracker's application-level credentials, not a user's. An absent Optional aborts
	 * with BugTrackerManagerActionException wrapping BugTrackerNoCredentialsException, before any
	 * client is built.
	 */
	public void jiraClientAuthentication(BugTracker bugtracker) {

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(
					"[AUTOM-JIRA-SYNC] - [BUGTRACKER ID : {}]" + " - [BUGTRACKER NAME : {}]",
					bugtracker.getId(),
					bugtracker.getName());
		}

		Optional<Credentials> maybeCredentials = credentialsProvider.getAppLevelCredentials(bugtracker);
		if (maybeCredentials.isEmpty()) {
			final String message = i18nHelper.internationalize("thirdpartyserver.admin.messages.testcreds.fail", locale);

			LOGGER.error(message);
			throw new BugTrackerManagerActionException(new BugTrackerNoCredentialsException(message, null));
		}

		Credentials credentials = maybeCredentials.get();

		this.initialize(bugtracker, credentials);
	}

	/**
	 * Cloud goes through the extension client's paged fetch, starting at offset 0 with pages of
	 * BATCH_SIZE. A server returns all projects from a single call.
	 */
	public Iterable<BasicProject> getAllVisibleProjects() {
		if(isJiraCloudServer) {
			return client.getExtensionClient().getExtendedProjectClient().fetchAllCloudProjects(PAGE_START, BATCH_SIZE);
		}else {
			return client.getProjectClient().getAllProjects().claim();
		}
	}

	public Project getProjectConfiguration(String projectKey) {
		return client.getProjectClient().getProject(projectKey).claim();
	}

	/**
	 * Asks create-issue metadata for one project key and one issue type name. Results are nested
	 * per project, then per issue type.
	 */
	public Iterable<CimProject> getFieldsNames(String projectKey, String issueType) {
		GetCreateIssueMetadataOptionsBuilder builder = new GetCreateIssueMetadataOptionsBuilder();
		builder.withProjectKeys(projectKey);
		builder.withIssueTypeNames(issueType);

		return client.getIssueClient().getCreateIssueMetadata(builder.build()).claim();
	}

	public BasicIssue createIssue(IssueInput issueInput) {
		IssueRestClient issueRestClient = client.getIssueClient();

		return issueRestClient.createIssue(issueInput).claim();
	}

	/**
	 * The input holds only the summary, so the update request carries no other field.
	 */
	public void updateIssueSummary(String issueKey, String summary) {
		IssueInputBuilder builder = new IssueInputBuilder();
		builder.setSummary(summary);

		client.getIssueClient().updateIssue(issueKey, builder.build()).claim();
	}

	public void updateIssueByKey(String issueKey, IssueInputBuilder builder) throws RestClientException {
		IssueRestClient issueClient = client.getIssueClient();
		issueClient.updateIssue(issueKey, builder.build()).claim();
	}


	/**
	 * Fetches the whole project configuration to read its issue types. OptionalIterable reflects
	 * that the response may not include them.
	 */
	public OptionalIterable<IssueType> getRequestTypesByProject(String projectKey) {
		ProjectRestClient project = client.getProjectClient();

		Project projectJira = project.getProject(projectKey).claim();

		OptionalIterable<IssueType> listIssueType = projectJira.getIssueTypes();

		return listIssueType;
	}

	/**
	 * A RestClientException is wrapped in a new RestClientException of the same type, so callers
	 * catch the same class either way.
	 */
	public Issue getIssueJira(String issueKey) {
		try {
			return client.getIssueClient().getIssue(issueKey).claim();
		} catch (RestClientException e) {
			throw new RestClientException(e);
		}
	}

	public Project getProjectJiraByKey(String projectKey) {
		return client.getProjectClient().getProject(projectKey).claim();
	}

	/**
	 * Builds the browser link from the tracker URL rather than from the REST base. With OAuth 2 on
	 * Cloud, that base is the gateway, not the site.
	 */
	public URL makeViewIssueUrl(BugTracker bugTracker, Issue issueJira) throws MalformedURLException {
		LOGGER.debug("[AUTOM-JIRA-SYNC] - [ISSUE KEY: {}] - BEGIN : finding issue URL", issueJira.getKey());

		try {
			// The regex strips one trailing slash, so a URL ending in "/" plus key ABC-1 gives
			// ".../browse/ABC-1" with no double slash.
			String strUrl = bugTracker.getUrl().replaceAll("\\/$", "") + ISSUE_URL_SUFFIX +  issueJira.getKey();

			return new URI(strUrl).toURL();

		} catch (URISyntaxException | MalformedURLException ex) {
			// Fall back to the issue's REST self link
			try {
				LOGGER.warn("URL is malformed: {}", ex.getMessage());
				// If the issue's self link is also invalid, a URISyntaxException is converted to
				// MalformedURLException, and a MalformedURLException from toURL propagates
				// directly.
				return new URI(issueJira.getSelf().toString()).toURL();
			} catch (URISyntaxException e) {
				throw new MalformedURLException(e.getMessage());
			}
		}
	}

	/**
	 * Sends one blocking request per key in list order, so results keep the input order. The first
	 * failing key throws, and the issues already fetched are lost.
	 */
	public List<Issue> getListIssueByKey(List<String> listIssueKey) {
		List<Issue> listRemoteIssue = new ArrayList<>();
		listIssueKey.forEach(issueKey -> {
			Issue remoteIssue = client.getIssueClient().getIssue(issueKey).claim();
			listRemoteIssue.add(remoteIssue);
		});
		return listRemoteIssue;
	}

	/**
	 * Offset paging: searchJql takes max results before the start offset, which is the reverse of
	 * this method's parameter order.
	 */
	public Promise<SearchResult> getIssueForModificationChecking(String jql, int start, int maxres) {
		SearchRestClient searcher = client.getSearchClient();
		return searcher.searchJql(jql, maxres, start, FIELDS_TO_WATCH);
	}

	/**
	 * Token paging for Cloud: a null token asks for the first page.
	 */
	public Promise<SearchResult> getIssueForModificationCheckingCloud(String jql, String nextPageToken, int maxres) {
		SearchRestClient searcher = client.getSearchClient();
		return searcher.searchJqlCloud(jql, maxres, nextPageToken, FIELDS_TO_WATCH);
	}

	/**
	 * Reads every createmeta page for the issue type, then keeps only required fields. When none
	 * are required, the service conversion is skipped and an empty list is returned.
	 */
	public List<CustomFieldInfo> listMandatoryCufsInfoForIssueType(String projectKey, Long issueTypeId) {
		List<CimFieldInfo> cimFieldInfos = getCimFieldInfos(projectKey, issueTypeId, PAGE_START, BATCH_SIZE);
		List<CustomFieldInfo> listInfoCuf = new ArrayList<>();

		List<CimFieldInfo> requiredFields = jiraClientService.getRequiredCimFieldInfos(cimFieldInfos);

		if (!requiredFields.isEmpty()) {
			listInfoCuf = jiraClientService.getListCufInfo(requiredFields);
		}

		return listInfoCuf;
	}

	/**
	 * Summary and description always come from the test case. Each custom field's text value is
	 * then converted according to its type and added to the builder. A null listCufInfo yields an
	 * input with just those two fields.
	 */
	public IssueInput getIssueInput(String projectKey, Long issueTypeId, TestCase testCase,
			List<CustomFieldInfo> listCufInfo) throws MalformedURLException {
		IssueInputBuilder builder = new IssueInputBuilder(projectKey, issueTypeId);

		String summary = issueProcessingHelperService.buildIssueSummary(testCase);
		String description = issueProcessingHelperService.buildIssueDescription(testCase);

		builder.setDescription(description);
		builder.setSummary(summary);

		if (listCufInfo != null) {
			for (CustomFieldInfo cuf : listCufInfo) {
				String typeCuf = cuf.getTypeCuf();
				String idCuf = cuf.getIdCuf();

				// A field whose id is "parent" in any case is treated as PARENT, whatever type it
				// declares. idCuf is compared as the argument, so a null id does not throw here.
				if (PARENT.equalsIgnoreCase(idCuf)) {
					typeCuf = PARENT;
				}

				// String switch matching is case-sensitive, so a type "Select" falls through to
				// the warning and the field is dropped. The case null branch keeps a null type
				// from throwing.
				switch (typeCuf) {
				case TEXTAREA, GH_EPIC_LINK, TEXT -> {
					Object value = cuf.getValueCuf();
					builder.setFieldValue(idCuf, value);
				}
				case NUMBER -> {
					// Parsing throws NumberFormatException on non-numeric text such as "12a",
					// which aborts building the whole input.
					Object value = Double.parseDouble(cuf.getValueCuf());
					builder.setFieldValue(idCuf, value);
				}
				case DATE -> {
					Object value = convertValue.convertDateToISOFormat(cuf.getValueCuf());
					builder.setFieldValue(idCuf, value);
				}
				case DUEDATE -> {
					DateTime value = DateTime.parse(convertValue.convertDatetimeToISOFormat(cuf.getValueCuf()));
					// Due date uses the builder's dedicated setter, so idCuf is not used here. The
					// converter's ISO text is parsed back into a DateTime for it.
					builder.setDueDate(value);
				}
				case DATETIME -> {
					Object value = convertValue.convertDatetimeToISOFormat(cuf.getValueCuf());
					builder.setFieldValue(idCuf, value);
				}
				case OPTION -> {
					// The converted map, presumably keyed by id, is wrapped as a complex value.
					// SELECT below applies the same conversion.
					Map<String, Object> value = convertValue.convertValueToIdAttribute(cuf.getValueCuf());
					builder.setFieldValue(idCuf, new ComplexIssueInputFieldValue(value));
				}
				case BASIC_PROJECT -> {
					// Projects are referenced by key, not id, so a different converter is used.
					Map<String, Object> value = convertValue.convertValueToKeyAttribute(cuf.getValueCuf());
					builder.setFieldValue(idCuf, new ComplexIssueInputFieldValue(value));
				}
				case SELECT -> {
					Map<String, Object> value = convertValue.convertValueToIdAttribute(cuf.getValueCuf());
					builder.setFieldValue(idCuf, new ComplexIssueInputFieldValue(value));
				}
				case MULTI_SELECT, CHECKBOX -> {
					// Multi-selects and checkboxes take a list value set directly, with no complex
					// wrapper.
					Object value = convertValue.convertValueToIdList(cuf.getValueCuf());
					builder.setFieldValue(idCuf, value);
				}
				case URL -> {
					Object value;
					try {
						// Round-tripping through URI and URL rejects malformed text.
						// URISyntaxException is rethrown as the method's declared
						// MalformedURLException.
						value = new URI(cuf.getValueCuf()).toURL().toString();
					} catch (URISyntaxException e) {
						throw new MalformedURLException("URI syntax error: " + e.getMessage());
					}
					builder.setFieldValue(idCuf, value);
				}
				case LABELS -> {
					Object value = convertValue.extractStringListFromFieldValue(cuf.getValueCuf());
					builder.setFieldValue(idCuf, value);
				}
				case CASCADING_SELECT -> {
					Object value = convertValue.convertValueToAttributeHierarchy(cuf.getValueCuf());
					builder.setFieldValue(idCuf, value);
				}
				case VERSION -> {
					Map<String, Object> value = convertValue.convertValueToNameAttribute(cuf.getValueCuf());
					builder.setFieldValue(idCuf, new ComplexIssueInputFieldValue(value));
				}
				case MULTI_VERSION -> {
					Object value = convertValue.convertValueToNameList(cuf.getValueCuf());
					builder.setFieldValue(idCuf, value);
				}
				case FIX_VERSION -> {
					List<String> value = convertValue.extractStringListFromFieldValue(cuf.getValueCuf());
					// Fix versions use the builder's dedicated setter with names, so idCuf is
					// ignored, as for the due date.
					builder.setFixVersionsNames(value);
				}
				case PRIORITY -> {
					// Priority is set by numeric id, so a non-numeric value throws
					// NumberFormatException.
					Long value = Long.valueOf(cuf.getValueCuf());
					builder.setPriorityId(value);
				}
				case PARENT -> {
					Map<String, Object> value = convertValue.convertValueToKeyAttribute(cuf.getValueCuf());
					// Added as an explicit FieldInput carrying the field's own id, not through
					// setFieldValue.
					FieldInput parentField = new FieldInput(idCuf,new ComplexIssueInputFieldValue(value));
					builder.setFieldInput(parentField);
				}
				case null, default -> LOGGER.warn("[AUTOM-JIRA-SYNC] - Unsupported custom field type '{}' for field '{}', field ignored.", typeCuf, idCuf);
				}
			}
		}
		return builder.build();
	}

	/**
	 * Both strategies return whatever was collected before a search error. A failure therefore
	 * yields a partial or empty list instead of an exception.
	 */
	public List<Issue> listIssuesUpdateOnJira(RemoteSynchronisation remoteSynchronisation) {
		return isJiraCloudServer ? fetchIssuesCloud(remoteSynchronisation) : fetchIssues(remoteSynchronisation);
	}

	/**
	 * Keeps requesting pages until the response has no next token. The first request sends a null
	 * token.
	 */
	private List<Issue> fetchIssuesCloud(RemoteSynchronisation remoteSynchronisation) {
		String filter = remoteSynchronisation.getSelectValue();
		List<Issue> issues = new ArrayList<>();
		String nextPageToken = null;

		do {
			try {
				SearchResult res = getIssueForModificationCheckingCloud(filter, nextPageToken, BATCH_SIZE).claim();
				issues.addAll(Util.toList(res.getIssues()));
				nextPageToken = res.getNextPageToken();
			} catch (RestClientException ex) {
				logSearchError(remoteSynchronisation, filter, ex);
				return issues;
			}
		} while (nextPageToken != null);
		return issues;
	}

	/**
	 * Offset paging driven by the total reported on each response. For total 120 it requests
	 * offsets 0, 50 and 100, with increments 50, 50 and 20, so processed reaches 120 and the loop
	 * stops. For total 0 the increment is 0 and the loop ends after one request.
	 */
	private List<Issue> fetchIssues(RemoteSynchronisation remoteSynchronisation) {
		String filter = remoteSynchronisation.getSelectValue();
		List<Issue> issues = new ArrayList<>();
		int processed = 0;
		int total = 0;

		do {
			try {
				SearchResult res = getIssueForModificationChecking(filter, processed, BATCH_SIZE).claim();
				total = res.getTotal();
				// The offset advances by the count still expected, not by the number of issues
				// actually returned.
				int increment = Math.min(BATCH_SIZE, (total - processed));
				processed += increment;
				issues.addAll(Util.toList(res.getIssues()));
			} catch (RestClientException ex) {
				logSearchError(remoteSynchronisation, filter, ex);
				return issues;
			}
		} while (processed < total);
		return issues;
	}

	/**
	 * The exception is the last argument after all placeholders are filled, so the logger records
	 * it with its stack trace.
	 */
	private void logSearchError(RemoteSynchronisation remoteSynchronisation, String filter, RestClientException ex) {
		LOGGER.error("[AUTOM-JIRA-SYNC] - Project id: {} name: {} - Synchronisation id: {} name: {} - Server id: {} name: {}  - An error occurred while searching jql with this filter: {}",
				remoteSynchronisation.getProject().getId(), remoteSynchronisation.getProject().getName(),
				remoteSynchronisation.getId(), remoteSynchronisation.getName(),
				remoteSynchronisation.getServer().getId(), remoteSynchronisation.getServer().getName(), filter, ex);
	}

	/**
	 * Offset of the first page for the Cloud project listing and the createmeta field paging.
	 */
	private static final long PAGE_START = 0L;
	private static final int PAGE_MAX_RESULTS = 50;
	/**
	 * Relative path for createmeta fields of one project and issue type; the project key fills %s
	 * and the numeric type id fills %d.
	 */
	private static final String ISSUE_TYPES_PATH_URL = "issue/createmeta/%s/issuetypes/%d";
	/**
	 * A single static parser instance serves every page request from every instance.
	 */
	private static final PageIssueTypeFieldsParser PAGE_ISSUE_TYPE_FIELDS_PARSER = new PageIssueTypeFieldsParser();

	/**
	 * Recurses once per page until a page reports isLast. The next start comes from the page
	 * itself: startAt 0 with maxResults 50 asks next for offset 50 with 50 results. Pages are
	 * appended in order, so the list follows the server's field order.
	 */
	private List<CimFieldInfo> getCimFieldInfos(String projectKey, Long issueTypeId, long start, int maxResults) {
		Page<CimFieldInfo> pageCimFieldInfos = doRetrieveCimFieldInfos(projectKey, issueTypeId, start, maxResults);
		List<CimFieldInfo> cimFieldInfos = Lists.newArrayList(pageCimFieldInfos.getValues());
		if (!pageCimFieldInfos.isLast()) {
			cimFieldInfos.addAll(getCimFieldInfos(projectKey, issueTypeId, pageCimFieldInfos.getStartAt() + pageCimFieldInfos.getMaxResults(), pageCimFieldInfos.getMaxResults()));
		}
		return cimFieldInfos;
	}

	/**
	 * Calls the endpoint through the extension client and appends the path to its base URI. With
	 * OAuth 2 on Cloud this base already includes the gateway and cloud id.
	 */
	private Page<CimFieldInfo> doRetrieveCimFieldInfos(String projectKey, Long issueTypeId, long start, int maxResults) {
		ExtensionClient extension = client.getExtensionClient();
		String issueTypesPath = ISSUE_TYPES_PATH_URL.formatted(projectKey, issueTypeId);
		UriBuilder uriBuilder = UriBuilder.fromUri(extension.getBaseURI()).path(issueTypesPath);
		addPagingParameters(uriBuilder, start, maxResults);
		return extension.getAndParse(uriBuilder.build(), PAGE_ISSUE_TYPE_FIELDS_PARSER).claim();
	}


	/**
	 * A null argument leaves that query parameter out, letting the server apply its own default.
	 */
	private void addPagingParameters(UriBuilder uriBuilder, @Nullable Long startAt, @Nullable Integer maxResults) {
		if (startAt != null) {
			uriBuilder.queryParam("startAt", startAt);
		}
		if (maxResults != null) {
			uriBuilder.queryParam("maxResults", maxResults);
		}
	}

	/**
	 * Implements Closeable so the client can be used in try-with-resources. A never-initialized
	 * instance closes without error.
	 */
	@Override
	public void close() {
		// The message is resolved before closing so it is ready to wrap an IOException.
		String message = i18nHelper.internationalize("workflow.automation.jira.close.client", locale);
		try {
			if (this.client != null) {
				this.client.close();
			}
		} catch (IOException ex) {
			throw new RuntimeException(message, ex);
		}
	}

	/**
	 * Chooses by the credentials' implemented protocol and casts to the matching credentials
	 * class. The password char array is copied into a String for the basic handler.
	 */
	private AuthenticationHandler createAuthenticationHandler(Credentials credentials) {
		switch (credentials.getImplementedProtocol()) {
			case BASIC_AUTH:
				BasicAuthenticationCredentials basicCredentials = (BasicAuthenticationCredentials) credentials;
				return new BasicHttpAuthenticationHandler(basicCredentials.getUsername(),
							new String(basicCredentials.getPassword()));
			case OAUTH_2:
				OAuth2Credentials oauth2Creds = (OAuth2Credentials) credentials;
				return new OAuth2Handler(oauth2Creds);
			default:
				throw new UnsupportedAuthenticationModeException(credentials.getImplementedProtocol().toString());
		}
	}

	/**
	 * Adds a bearer-style header to every outgoing request from the stored OAuth 2 credentials. It
	 * is not refreshed here, so the token read is whatever the credentials object holds at request
	 * time.
	 */
	private static final class OAuth2Handler implements AuthenticationHandler {

		private final OAuth2Credentials credentials;

		public OAuth2Handler(OAuth2Credentials credentials) {
			this.credentials = credentials;
		}

		@Override
		public void configure(Request.Builder builder) {
			// Capitalizing turns a token type "bearer" into "Bearer", giving a header value like
			// "Bearer <access token>".
			String tokenType = StringUtils.capitalize(credentials.getTokenType());
			builder.setHeader(HTTP_AUTHORIZATION,
					"%s %s".formatted(tokenType, credentials.getAccessToken()));
		}
	}

	/**
	 * Field-type keys compared exactly against CustomFieldInfo types in getIssueInput.
	 * BASIC_PROJECT's key is "project", and PARENT is also matched against field ids.
	 */
	public static final String OPTION                = "option";
	public static final String VALUE                 = "value";
	public static final String SELECT                = "select";
	public static final String TEXT                  = "text";
	public static final String NUMBER                = "number";
	public static final String DATE                  = "date";
	public static final String DATETIME              = "datetime";
	public static final String CHECKBOX              = "checkbox";
	public static final String URL                   = "url";
	public static final String TEXTAREA              = "textarea";
	public static final String LABELS                = "labels";
	public static final String MULTI_SELECT          = "multiselect";
	public static final String CASCADING_SELECT      = "cascadingselect";
	public static final String DUEDATE               = "duedate";
	public static final String PARENT                = "parent";
	public static final String GH_EPIC_LINK          = "gh-epic-link";
	public static final String JSONOBJECT            = "JSONObject";
	public static final String BASIC_PROJECT         = "project";
	public static final String VERSION               = "version";
	public static final String MULTI_VERSION         = "multiversion";
	public static final String OPTION_WITH_CHILD     = "option-with-child";
	public static final String COMPONENT             = "component";
	public static final String FIX_VERSION           = "fixversion";
	public static final String PRIORITY              = "priority";
}
