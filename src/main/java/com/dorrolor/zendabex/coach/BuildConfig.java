package com.dorrolor.zendabex.coach;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
