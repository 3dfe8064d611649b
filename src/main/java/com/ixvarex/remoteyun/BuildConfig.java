package com.ixvarex.remoteyun;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
