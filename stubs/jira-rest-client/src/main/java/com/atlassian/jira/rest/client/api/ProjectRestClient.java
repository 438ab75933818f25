// Replacement of the Jira REST client: the projects of the server.
package com.atlassian.jira.rest.client.api;

import com.atlassian.jira.rest.client.api.domain.BasicProject;
import com.atlassian.jira.rest.client.api.domain.Project;
import com.atlassian.jira.rest.client.internal.async.AbstractAsynchronousRestClient;
import com.atlassian.jira.rest.client.internal.json.JsonParseUtil;

import io.atlassian.util.concurrent.Promise;

import java.net.URI;
import java.net.http.HttpClient;

public class ProjectRestClient extends AbstractAsynchronousRestClient {

    public ProjectRestClient(URI baseUri, AuthenticationHandler authenticationHandler, HttpClient httpClient) {
        super(baseUri, authenticationHandler, httpClient);
    }

    public Promise<Iterable<BasicProject>> getAllProjects() {
        return getAndParseArray(uriBuilder("project").build(), JsonParseUtil::parseBasicProject).map(projects -> projects);
    }

    public Promise<Project> getProject(String key) {
        return getAndParse(uriBuilder("project").path(key).build(), json -> {
            BasicProject project = JsonParseUtil.parseBasicProject(json);
            return new Project(project.getSelf(), project.getKey(), project.getId(), project.getName(),
                    new OptionalIterable<>(JsonParseUtil.parseArray(json.optJSONArray("issueTypes"), JsonParseUtil::parseIssueType)));
        });
    }
}
