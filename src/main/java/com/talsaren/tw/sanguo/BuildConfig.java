package com.talsaren.tw.sanguo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
