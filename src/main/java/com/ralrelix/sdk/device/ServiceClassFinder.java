package com.ralrelix.sdk.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.ralrelix.sdk.logging.SdkLogger;

/**
 * Finds installed service classes that extend the given class and that are marked as enabled.
 */
public final class ServiceClassFinder {

  public static final SdkLogger LOG = new SdkLogger(ServiceClassFinder.class.getName());

  /**
   * Searches for a service that matches the given type.
   *
   * @param context the application context to use when looking for a service
   * @param type the type of service to find
   * @return the service class that was found, or {@code null} if none were found
   */
  public static <T> Class<T> findServiceClass(Context context, final Class<T> type) {
    PackageInfo info;
    PackageManager packageManager = context.getPackageManager();
    try {
      // PackageManager.GET_SERVICES
      int flags = 4;
      // Without this flag the package info carries no service list.
      info = packageManager.getPackageInfo(context.getPackageName(), flags);
    }
    catch (PackageManager.NameNotFoundException e) {
      info = null;
    }
    if (info != null && info.services != null) {
      // Services are checked in manifest order and the first enabled one assignable to the type is
      // returned.
      for (ServiceInfo service : info.services) {
        if (service.isEnabled()) {
          try {
            Class<?> serviceClass = Class.forName(service.name);
            // Return this class if it extends the specified superclass.
            if (type.isAssignableFrom(serviceClass)) {
              @SuppressWarnings("unchecked")
              Class<T> abstractCls = (Class<T>) serviceClass;
              return abstractCls;
            }
          }
          catch (Exception e) {
            // Services whose class cannot be loaded are skipped.
          }
        }
      }
    }
    return null;
  }

}
