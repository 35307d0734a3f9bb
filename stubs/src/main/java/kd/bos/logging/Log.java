// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.logging;

/**
 * A logger. Messages use "{}" placeholders filled in order from the arguments; a trailing
 * Throwable argument is logged with its stack trace.
 */
public interface Log {

    void info(String message, Object... args);

    void error(String message, Object... args);
}
