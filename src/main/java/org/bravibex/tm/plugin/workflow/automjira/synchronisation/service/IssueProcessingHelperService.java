/*
 * Maps a test case to the summary and description text of the issue created for it.
 */
package org.bravibex.tm.plugin.workflow.automjira.synchronisation.service;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.bravibex.tm.domain.testcase.TestCase;

/**
 * Builds the text of a Jira issue from a test case.
 */
@Service
public class IssueProcessingHelperService {

    public String buildIssueSummary(TestCase testCase) {
        // Returns the name as it is, with no trimming or length limit.
        return testCase.getName();
    }

    public String buildIssueDescription(TestCase testCase) {
        // A test case without a description yields an empty string rather than null.
        return StringUtils.defaultString(testCase.getDescription());
    }
}
