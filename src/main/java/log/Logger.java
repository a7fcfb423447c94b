package log;

/**
 * Where Log sends its messages; Log.setLogger installs one, ConsoleLogger is the default.
 */
public abstract class Logger
{
	/**
	 * Writes one finished message, already formatted by Log.
	 */
	public abstract void print(String message);
}
