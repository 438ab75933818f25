/*
 * Holds the per-project configuration sent as the POST body, with jakarta validation constraints
 * that are checked where the body is annotated with @Valid.
 */
package org.bravibex.tm.plugin.workflow.automjira.domain;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.List;

public class ConfigurationForProject {

    /**
     * A primitive with no constraint, so an absent value stays 0.
     */
    private long projectId;
    @NotNull
    @Min(1)
    private Long serverJira;
    @NotBlank
    private String projectKey;
    @NotNull
    @Min(1)
    private Long requestType;
    /**
     * Public and without constraints, so it may be null or empty and can be set directly without
     * the setter.
     */
    public List<CustomFieldInfo> listCufs;
    @NotBlank
    private String finalState;

    public List<CustomFieldInfo> getListCufs() {
        return listCufs;
    }

    public void setListCufs(List<CustomFieldInfo> listCufs) {
        this.listCufs = listCufs;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public Long getServerJira() {
        return serverJira;
    }

    public void setServerJira(Long serverJira) {
        this.serverJira = serverJira;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }

    public Long getRequestType() {
        return requestType;
    }

    public void setRequestType(Long requestType) {
        this.requestType = requestType;
    }


    public String getFinalState() {
        return finalState;
    }

    public void setFinalState(String finalState) {
        this.finalState = finalState;
    }



}
