/*
 * Declares dispatch, which takes a Job and returns its type's value.
 */
package app.dispatch;

public
interface Dispatcher
{
	public
	interface Job<T>
	{
		public
		T compute();
	}
	
	public
	<T> T dispatch(Job<T> job);
}
