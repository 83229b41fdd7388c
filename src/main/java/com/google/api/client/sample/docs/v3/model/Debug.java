package com.google.api.client.sample.docs.v3.model;

import com.google.api.client.http.HttpTransport;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug settings.
 */
public class Debug {

  /** Flag to indicate whether debugging should be enabled. */
  public static final boolean ENABLED = false;

  /**
   * Turns on the HTTP transport's logging: its logger takes CONFIG records and prints them.
   */
  public static void enableLogging() {
    Logger logger = Logger.getLogger(HttpTransport.class.getName());
    logger.setLevel(Level.CONFIG);
    ConsoleHandler handler = new ConsoleHandler();
    handler.setLevel(Level.CONFIG);
    logger.addHandler(handler);
  }
}
