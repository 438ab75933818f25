// Replacement of the Jira REST client: configures every request of a client, once per request.
package com.atlassian.jira.rest.client.api;

import com.atlassian.httpclient.api.Request;

public interface AuthenticationHandler {

    void configure(Request.Builder builder);
}
