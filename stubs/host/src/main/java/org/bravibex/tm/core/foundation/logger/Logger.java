// Stand-in of the host: a logger writing through SLF4J.
package org.bravibex.tm.core.foundation.logger;

public class Logger {

    private final org.slf4j.Logger delegate;

    Logger(org.slf4j.Logger delegate) {
        this.delegate = delegate;
    }

    public boolean isDebugEnabled() {
        return delegate.isDebugEnabled();
    }

    public boolean isWarnEnabled() {
        return delegate.isWarnEnabled();
    }

    public void debug(String format, Object... arguments) {
        delegate.debug(format, arguments);
    }

    public void warn(String format, Object... arguments) {
        delegate.warn(format, arguments);
    }

    public void error(String format, Object... arguments) {
        delegate.error(format, arguments);
    }
}
