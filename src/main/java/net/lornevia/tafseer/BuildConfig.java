package net.lornevia.tafseer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
