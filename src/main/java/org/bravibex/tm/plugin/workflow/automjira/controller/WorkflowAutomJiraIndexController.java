/*
 * Serves the plugin's single-page application by returning the view name of its HTML entry page.
 */
package org.bravibex.tm.plugin.workflow.automjira.controller;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.bravibex.tm.core.foundation.logger.Logger;
import org.bravibex.tm.core.foundation.logger.LoggerFactory;

@Controller
public class WorkflowAutomJiraIndexController {
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkflowAutomJiraIndexController.class);

    /**
     * Only authenticated users reach the page; Spring Security refuses anonymous requests before
     * the method runs.
     */
    @PreAuthorize("isAuthenticated()")
    @GetMapping("/plugin/waj/index")
    public String index() {
        LOGGER.debug("Page request forwarded to workflow-autom-jira index controller. Single page app will be served with current context path.");
        return "plugin/waj/index.html";
    }

}
