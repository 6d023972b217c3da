package com.zalneren.petalarm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
