// Stand-in of the host: gives the logger of a class.
package org.bravibex.tm.core.foundation.logger;

public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(org.slf4j.LoggerFactory.getLogger(type));
    }
}
