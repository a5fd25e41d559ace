package com.galdador.android.floatapp2.floatstopwatch;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
