package com.zensatro.gwfapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
