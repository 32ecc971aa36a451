package com.garlero.yh95013;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
