package com.solbeno.chaofood;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
