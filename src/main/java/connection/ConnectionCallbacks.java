/*
 * Callbacks for a connection being made, with a Bundle, or suspended, with an int.
 */
package connection;

import android.os.Bundle;

public interface ConnectionCallbacks {

	void onConnected(Bundle bundle);

	void onConnectionSuspended(int i);

}
