// Replacement of the Jira REST client: the request whose headers an authentication handler sets.
package com.atlassian.httpclient.api;

public interface Request {

    interface Builder {
        Builder setHeader(String name, String value);
    }
}
