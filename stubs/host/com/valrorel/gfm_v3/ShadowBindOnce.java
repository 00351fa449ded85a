/*
 * Stand-in for Android's binding rule under Robolectric: binding a ServiceConnection that is bound
 * already keeps the binding and does not connect it again, so onServiceConnected comes once per
 * connection, as on a phone. Robolectric's own ContextImpl shadow calls it on every bind.
 */
package com.valrorel.gfm_v3;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowBindOnce extends ShadowContextImpl {
    private static final Set<ServiceConnection> bound = Collections.newSetFromMap(new WeakHashMap<>());

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        return !bound.add(connection) || super.bindService(service, connection, flags);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        bound.remove(connection);
        super.unbindService(connection);
    }
}
