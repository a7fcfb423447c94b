/*
 * Receives a loader's result for an entry in place of Resource.setState's default handling.
 */
package app.resource;

public interface ResourceCallback
{
	void onResult(Resource entry, int stateCode, Object data);
}
