/*
 * Logger that writes each message as one line to standard output.
 */
package log;

public class ConsoleLogger extends Logger
{
	@Override
	public void print(String message)
	{
		System.out.println(message);
	}
}
