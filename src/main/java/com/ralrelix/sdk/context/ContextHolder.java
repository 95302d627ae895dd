/*
 * Wraps an Android Context in a public, mutable field; the constructor does not set the static
 * instance slot.
 */
package com.ralrelix.sdk.context;

import android.content.Context;

/**
 * Holds an Android context for the SDK.
 */
public final class ContextHolder {
  ///////////////////////////////////////////////////////////////////////////

  public static ContextHolder instance;

  public Context context;

  ///////////////////////////////////////////////////////////////////////////

  public ContextHolder(Context context) {
    this.context = context;
  }
}
