package com.rensario.RensaRio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
