/*
 * Binder interface with one callback that takes the sign-in response as a zak.
 */
package signin;

import android.os.IInterface;

import com.google.android.gms.signin.internal.zak;

public interface SignInCallbacks extends IInterface {
    void onSignInResponse(zak response);
}
