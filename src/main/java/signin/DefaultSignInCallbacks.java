/*
 * Sign-in callbacks that ignore the response; the Binder plumbing comes from SignInCallbacksStub.
 */
package signin;

import com.google.android.gms.signin.internal.zak;

public class DefaultSignInCallbacks extends SignInCallbacksStub {
    @Override
    public void onSignInResponse(zak response) {
    }
}
