package com.raltario.shareapps;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
