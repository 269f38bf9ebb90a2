package com.ti.eps.nav.host;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Sets up the application's log file.
 */
public final class LoggerUtils
{
	/** Size in bytes at which the log file rolls over to the next generation */
	private static final int LOG_LIMIT = 1024 * 1024;

	/** Number of log file generations kept (the %g of the file pattern) */
	private static final int LOG_COUNT = 5;

	private LoggerUtils()
	{
	}

	/**
	 * Sends all logging to a rotating log file. Honours the system properties set from the command
	 * line: <code>nav.nolog</code>=true turns logging off, and <code>fileLogLevel</code> names the
	 * lowest level written (INFO when unset).
	 * 
	 * @param filePattern log file pattern, as {@link FileHandler} takes it (%g for the generation)
	 * @throws IOException if the log file cannot be opened
	 */
	public static void setupLogging(String filePattern) throws IOException
	{
		Logger root = Logger.getLogger("");
		// Boolean.getBoolean is true only when the property reads "true", in any case. Any other
		// value leaves logging on.
		if (Boolean.getBoolean("nav.nolog"))
		{
			root.setLevel(Level.OFF);
			return;
		}
		// Level.parse takes a name such as FINE or a number. An unknown value throws
		// IllegalArgumentException.
		Level level = Level.parse(System.getProperty("fileLogLevel", Level.INFO.getName()));
		// With append false each run starts a fresh file. Files roll over at LOG_LIMIT bytes, and
		// LOG_COUNT generations are kept.
		FileHandler handler = new FileHandler(filePattern, LOG_LIMIT, LOG_COUNT, false);
		handler.setFormatter(new LogFormatter());
		handler.setLevel(level);
		root.addHandler(handler);
		// The root level is set too, because the handler never sees records that a logger has
		// already filtered out.
		root.setLevel(level);
	}

	/**
	 * One line per record, as the log viewer reads it: the milliseconds since logging started in
	 * eight digits, the level's first letter and the logger name, then the message, for example
	 * <code>00000012 &lt;I&gt; &lt;app&gt; Startup time = ...</code>. A stack trace follows on the
	 * next lines.
	 */
	private static final class LogFormatter extends Formatter
	{
		/**
		 * Times count from when this formatter was made, which is when setupLogging ran.
		 */
		private final long start = System.currentTimeMillis();

		public String format(LogRecord record)
		{
			StringBuilder sb = new StringBuilder();
			// A record 12 ms after start at INFO gives "00000012 <I>". Past 99999999 ms the number
			// simply grows wider.
			sb.append(String.format("%08d <%c> <%s> ", record.getMillis() - start,
					record.getLevel().getName().charAt(0), record.getLoggerName()));
			sb.append(formatMessage(record)).append(System.lineSeparator());
			if (record.getThrown() != null)
			{
				StringWriter sw = new StringWriter();
				record.getThrown().printStackTrace(new PrintWriter(sw));
				sb.append(sw);
			}
			return sb.toString();
		}
	}
}
