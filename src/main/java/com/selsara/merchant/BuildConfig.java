package com.selsara.merchant;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
