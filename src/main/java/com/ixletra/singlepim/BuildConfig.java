package com.ixletra.singlepim;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
