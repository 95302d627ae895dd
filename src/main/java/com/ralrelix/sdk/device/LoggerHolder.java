package com.ralrelix.sdk.device;

import com.ralrelix.sdk.logging.Logger2;

/**
 * Holds the static instance of the logger.
 */
public final class LoggerHolder {

  /**
   * Only holds a shared logger.
   */
  public static final Logger2 LOG = new Logger2(LoggerHolder.class.getName());

}
