/*
 * Client for the credentials service. Its constructor copies the given settings, or the default
 * t7.a_2.a_3.d when none are passed, into a builder, stamps a fresh random token from
 * RandomTokenGenerator and keeps the rebuilt settings, which A() turns into a Bundle. E() and F()
 * return the service's interface descriptor and start action, and s() turns the connected IBinder
 * into a CredentialsService.
 */
package credentials.client;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class CredentialsClient extends com.google.android.gms.common.internal.c_2 
{
    private final t7.a_2.a_3
    	settings;
    
    public CredentialsClient(Context context, Looper looper, e8.c_2 component, t7.a_2.a_3 settings, b8.f_2.a_2 connectionCallbacks, b8.f_2.b_2 connectionFailedListener) 
    {
        super(context, looper, 68, component, connectionCallbacks, connectionFailedListener);
        t7.a_2.a_3.a_4 builder;
        if (settings == null) 
        	builder = new t7.a_2.a_3.a_4(t7.a_2.a_3.d);
        else 
        	builder = new t7.a_2.a_3.a_4(settings);
        // Each new client gets its own token, so two clients built from the same settings still
        // carry different values.
        builder.a(RandomTokenGenerator.generateToken());
        this.settings = new t7.a_2.a_3(builder);
    }
    
    @Override
    protected final Bundle A() {
        return this.settings.a();
    }
    
    @Override
    protected final String E() {
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }
    
    @Override
    protected final String F() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }
    
    @Override
    public final int k() {
        return 12800000;
    }
    
    @Override
    protected final IInterface s(IBinder iBinder) {
    	CredentialsService service;
        // A null binder yields null rather than a wrapper.
        if (iBinder == null) {
            service = null;
        } else {
            // Uses the same descriptor as E(). A binder from this process that attached a
            // CredentialsService is used directly; any other is wrapped in a new
            // CredentialsService.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
            if (queryLocalInterface instanceof CredentialsService) {
            	service = (CredentialsService) queryLocalInterface;
            } else {
            	service = new CredentialsService(iBinder);
            }
        }
        return service;
    }
}
