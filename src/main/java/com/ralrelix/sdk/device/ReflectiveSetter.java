/*
 * Sets named properties on a target object by reflection. setProperty turns a key into a setter
 * name, and findSetter looks it up in a cache of every "set"-prefixed method on the type and its
 * superclasses, then invokes it. If no setter accepts the value's class, the lookup is retried
 * once with the matching primitive or wrapper type. A missing or failing setter leaves the target
 * unchanged.
 */
package com.ralrelix.sdk.device;

import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.util.StringBuilders;
import com.ralrelix.sdk.validation.Checks;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Assigns values to a target object by finding and invoking setter methods by name.
 *
 * @param <T> the type of target object to initialize
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class ReflectiveSetter<T> {

  public static final SdkLogger LOG = new SdkLogger(ReflectiveSetter.class.getName());

  public final Class<T> type;

  public ArrayList setterCache;

  /**
   * Creates a new setter for objects of the given type.
   *
   * @param type the target object type
   */
  public ReflectiveSetter(final Class<T> type) {
    this.type = type;
    Checks.checkNotNull(type);
  }

  public final Method findSetter(final String key, final Class<?> valueType) {
    StringBuilder builder = StringBuilders.newBuilder("set");
    // Only the first character is upper-cased, so the key "name" becomes "setName" and "url"
    // becomes "setUrl"; an empty key gives just "set".
    builder.append(key.length() != 0
            ? Character.toUpperCase(key.charAt(0)) + key.substring(1) : key);
    String name = builder.toString();
    List setters;
    Class current = type;
    // The cache is built under the lock, so concurrent first calls build it only once and never
    // read a half-filled list.
    synchronized (this) {
      setters = setterCache;
      if (setters == null) {
        setterCache = new ArrayList();
        // Walks from the target type up to, but not including, Object, so inherited setters are
        // found too; the subclass's own methods are added first and so are matched before the
        // superclass's.
        for (; current != Object.class;) {
          Method[] methods = current.getDeclaredMethods();
          Method[] declared = methods;
          int count = declared.length;
          for (int index = 0; index < count; index++) {
            Method method = declared[index];
            if (method.getName().startsWith("set")) {
              setterCache.add(method);
            }
          }

          current = current.getSuperclass();
        }

        setters = setterCache;
      }
    }
    Iterator iterator = setters.iterator();
    do {
      if (!iterator.hasNext())
        break;
      Method method = (Method) iterator.next();
      String mname = method.getName();
      // A match needs exactly one parameter, the exact name, and a parameter type that accepts the
      // value type, so setName(CharSequence) matches a String value; the first match in cache
      // order wins.
      if (method.getParameterTypes().length == 1 && name.equals(mname) && method.getParameterTypes()[0].isAssignableFrom(valueType)) {
        // Lets private and package-private setters be invoked as well.
        method.setAccessible(true);
        return method;
      }
    } while (true);
    return null;
  }

  public final void setPropertyIfNotNull(final T target, final String key, final Object value) {
    // Null values are skipped because setProperty needs value.getClass() to pick a setter.
    if (value == null) {
      return;
    } else {
      setProperty(target, key, value);
      return;
    }
  }

  public final void setProperty(final T target, final String key, final Object value) {
    // For key "count" with Integer 5, a setter that takes only an int does not match here, because
    // int.class is not assignable from Integer.class; the retry below with Integer.TYPE finds it.
    Method setter = findSetter(key, value.getClass());
    if (setter == null) {
      // Retry with the matching primitive or wrapper type.
      Class<?> classType = value.getClass();
      if (classType == Integer.class) {
        classType = Integer.TYPE;
      }
      else if (classType == Integer.TYPE) {
        classType = Integer.class;
      }
      else if (classType == Long.class) {
        classType = Long.TYPE;
      }
      else if (classType == Long.TYPE) {
        classType = Long.class;
      }
      else if (classType == Boolean.class) {
        classType = Boolean.TYPE;
      }
      else if (classType == Boolean.TYPE) {
        classType = Boolean.class;
      }      
      else if (classType == Double.class) {
          classType = Double.TYPE;
      }
      else if (classType == Double.TYPE) {
          classType = Double.class;
      }     
      else if (classType == Float.class) {
          classType = Float.TYPE;
      }
      else if (classType == Float.TYPE) {
          classType = Float.class;
      }    
      else {
        // Other value types, such as String, get no second lookup.
        classType = null;
      }
      if (classType != null) {
        setter = findSetter(key, classType);
      }
    }
    if (setter != null) {
      try {
        // Method.invoke unboxes a wrapper value when the setter takes a primitive parameter.
        setter.invoke(target, value);
        return;
      }
      catch (Exception e) {
        // A failing setter leaves the property unchanged.
        return;
      }
    }
  }
}
