package cn.mm.hkstp.utils;

public final class BuildConfig {
    public static final boolean LOG_DEBUG = true;
}
