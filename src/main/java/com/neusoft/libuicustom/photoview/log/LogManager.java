/*
 * Holds one process-wide Logger, a LoggerDefault until setLogger replaces it, and hands it out
 * through getLogger.
 */
package com.neusoft.libuicustom.photoview.log;

/**
 * 图片缩放组件使用的日志器，可替换
 */
public final class LogManager {

    private static Logger logger = new LoggerDefault();

    private LogManager() {
    }

    public static void setLogger(Logger newLogger) {
        logger = newLogger;
    }

    public static Logger getLogger() {
        return logger;
    }
}
