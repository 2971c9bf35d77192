/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.solsabex.hylink;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
