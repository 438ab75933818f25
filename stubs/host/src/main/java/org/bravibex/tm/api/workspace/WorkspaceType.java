// Stand-in of the host: the workspaces a plug-in can be configured for.
package org.bravibex.tm.api.workspace;

public enum WorkspaceType {
    TEST_CASE_WORKSPACE
}
