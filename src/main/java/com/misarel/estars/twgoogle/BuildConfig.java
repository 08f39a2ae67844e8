package com.misarel.estars.twgoogle;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.misarel.estars.twhe";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "he";
  public static final int VERSION_CODE = 698135;
  public static final String VERSION_NAME = "2.1.8";
}
