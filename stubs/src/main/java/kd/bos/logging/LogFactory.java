// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates loggers on java.util.logging.
 */
public final class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new JulLog(Logger.getLogger(clazz.getName()));
    }

    private static final class JulLog implements Log {

        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void info(String message, Object... args) {
            log(Level.INFO, message, args);
        }

        @Override
        public void error(String message, Object... args) {
            log(Level.SEVERE, message, args);
        }

        private void log(Level level, String message, Object... args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            Throwable thrown = null;
            StringBuilder text = new StringBuilder();
            int argIndex = 0;
            int from = 0;
            String msg = String.valueOf(message);
            int at;
            while ((at = msg.indexOf("{}", from)) >= 0 && args != null && argIndex < args.length) {
                text.append(msg, from, at).append(args[argIndex++]);
                from = at + 2;
            }
            text.append(msg.substring(from));
            String formatted = text.toString();
            for (int i = 0; argIndex == 0 && args != null && i < args.length; i++) {
                formatted = formatted.replace("{" + i + "}", String.valueOf(args[i]));
            }
            if (args != null && args.length > argIndex && args[args.length - 1] instanceof Throwable) {
                thrown = (Throwable) args[args.length - 1];
            }
            logger.logp(level, logger.getName(), null, formatted, thrown);
        }
    }
}
