package com.valdeza.Rpn00;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
