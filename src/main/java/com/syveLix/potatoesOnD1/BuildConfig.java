package com.syveLix.potatoesOnD1;

public final class BuildConfig {
    public static final String APPLICATION_ID = "appinventor.ai_sample_user.Example_sazi_brambory_na_D1_grafika";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 14;
    public static final String VERSION_NAME = "2.0.2";

    public BuildConfig() {
    }
}
