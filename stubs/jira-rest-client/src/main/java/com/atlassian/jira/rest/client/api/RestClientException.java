// Replacement of the Jira REST client: an error answer of the server (with its status and messages), or no answer.
package com.atlassian.jira.rest.client.api;

import java.util.Optional;

public class RestClientException extends RuntimeException {

    private final Integer statusCode;

    public RestClientException(Throwable cause) {
        super(cause);
        this.statusCode = cause instanceof RestClientException restClientException ? restClientException.statusCode : null;
    }

    public RestClientException(String message, Integer statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public Optional<Integer> getStatusCode() {
        return Optional.ofNullable(statusCode);
    }
}
