package jp.co.velralio.advop.smartfax;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
