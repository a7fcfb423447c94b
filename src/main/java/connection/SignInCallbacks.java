/*
 * Callbacks for a sign-in outcome: either a failed ConnectionResult, or granted access with an
 * accessor and the set of granted scopes.
 */
package connection;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;

import java.util.Set;

public interface SignInCallbacks {
	void onConnectionFailed(ConnectionResult connection);

	/**
	 * @param scopes the access scopes
	 */
	void onAccessGranted(	
			com.google.android.gms.common.internal.e_2 accessor,
			Set<Scope> scopes);

}
