package com.galdador.android.pip.common;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android before 21 starts a service from an implicit intent; Robolectric refuses it whatever the
 * targetSdk.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowTargetSdk19ContextImpl extends ShadowContextImpl {
    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
    }
}
