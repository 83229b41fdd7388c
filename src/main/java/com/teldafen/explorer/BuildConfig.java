package com.teldafen.explorer;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
