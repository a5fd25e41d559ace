/*
 * Robolectric shadow for Service that swallows the single call shape startForeground(0, null) and
 * hands every other call to ShadowService unchanged.
 */
package com.galdador.android.pip.common;

import android.app.Notification;
import android.app.Service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/**
 * Android takes startForeground(0, null) as "not foreground"; Robolectric throws on it.
 */
@Implements(Service.class)
public class ShadowTargetSdk19Service extends ShadowService {
    @Implementation
    @Override
    protected void startForeground(int id, Notification notification) throws Exception {
        // Skips only the exact pair (0, null); id 0 with a notification, or a nonzero id with
        // null, still reaches the superclass.
        if (id != 0 || notification != null) {
            super.startForeground(id, notification);
        }
    }
}
