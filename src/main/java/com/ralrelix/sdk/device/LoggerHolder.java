package com.ralrelix.sdk.device;

import com.ralrelix.sdk.logging.SdkLogger;

/**
 * Holds the static instance of the logger.
 */
public final class LoggerHolder {

  /**
   * Only holds a shared logger.
   */
  public static final SdkLogger LOG = new SdkLogger(LoggerHolder.class.getName());

}
