package com.google.api.client.sample.docs.v3.model;

/**
 * Debug settings.
 */
public class Debug {

  /** Flag to indicate whether debugging should be enabled. */
  public static final boolean ENABLED = false;

  /**
   * Has no body, so calling it changes no logging setting.
   */
  public static void enableLogging() {
  }
}
