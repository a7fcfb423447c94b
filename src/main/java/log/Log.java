package log;

import java.io.IOException;

/**
 * Static helpers that either print "Class.method(): message" through a replaceable Logger or throw
 * with that same text.
 */
public abstract class Log
{
	/**
	 * Fails if the specified condition is false, with the specified string as
	 * an error message.
	 */
	public static void check(String className, String methodName, String message, boolean condition)
	{
		if(!condition)
		{
			// Choosing the text here keeps a null message from reading "Assertion failed: null".
			if(message == null)
				message = "Assertion failed!";
			else
				message = "Assertion failed: " + message;

			// Always throws IllegalStateException, so a failed check never returns to its caller.
			failIllegalState(className, methodName, message);
		}
	}

	/**
	 * Fails if the specified condition is false.
	 */
	public static void checkSimple(String className, String methodName, boolean condition)
	{
		check(className, methodName, null, condition);
	}

	/**
	 * Logs the specified class name and method name using the Logger
	 * associated with this class.
	 */
	public static void log(String className, String methodName)
	{
		logMessage(className, methodName, null);
	}

	/**
	 * Logs the exception using the Logger associated with this class. Any
	 * exception objects logged using this method will have their
	 * printStackTrace() method called to write a stack trace to the standard
	 * error stream.
	 */
	public static void logException(String className, String methodName, Exception e)
	{
		logExceptionDetailed(className, methodName, e, true);
	}

	/**
	 * Logs the exception using the Logger associated with this class--but does
	 * not produce a stack trace UNLESS includeStackTrace is true.
	 */
	public static void logExceptionDetailed(String className, String methodName,
			Exception e, boolean includeStackTrace)
	{
		// e must not be null, because toString() is called on it before anything else.
		logMessage(className, methodName, e.toString());

		if(includeStackTrace)
			e.printStackTrace();
	}

	/**
	 * Logs the message, prefixed with the class name and method name, using
	 * the Logger associated with this class.
	 */
	public static void logMessage(String className, String methodName, String msg)
	{
		logger.print(formatMessage(className, methodName, msg));
	}

	public static String formatMessage(String className, String methodName, String msg)
	{
		// Example: ("Log", "check", "x") gives "Log.check(): x"; a null msg gives "Log.check()"
		// with no colon.
		String str = className + "." + methodName + "()";

		if(msg != null)
			str = str + ": " + msg;

		return str;
	}

	public static void setLogger(Logger newLogger)
	{
		// Replaces the sink for every later log call; a null logger makes logMessage throw
		// NullPointerException.
		logger = newLogger;
	}

	public static final void failIllegalArgument(String className, String methodName, String msg)
	{
		throw new IllegalArgumentException(formatMessage(className, methodName, msg));
	}

	public static final void failIo(String className, String methodName, String msg) throws IOException
	{
		throw new IOException(formatMessage(className, methodName, msg));
	}

	public static final void failIllegalState(String className, String methodName, String msg)
	{
		throw new IllegalStateException(formatMessage(className, methodName, msg));
	}

	public static final void unimplemented(String className, String methodName)
	{
		fail(className, methodName, "Unimplemented!");
	}

	public static final void fail(String className, String methodName, String msg)
	{
		// Throws the same type as failIllegalState, so callers cannot tell the two apart by
		// exception type.
		throw new IllegalStateException(Log.formatMessage(className, methodName, msg));
	}

	private static Logger logger = new ConsoleLogger();
}
