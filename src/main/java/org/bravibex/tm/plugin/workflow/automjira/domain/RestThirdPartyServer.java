package org.bravibex.tm.plugin.workflow.automjira.domain;

/**
 * A server offered on the configuration page.
 */
public record RestThirdPartyServer(Long id, String name, String url) {
}
