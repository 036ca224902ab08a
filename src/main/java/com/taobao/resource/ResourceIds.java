/*
 * Holds one drawable resource id as an int constant in a nested Drawables class.
 */
package com.taobao.resource;

public final class ResourceIds {
  public static final class Drawables {
    public static final int error = 2130837686;
  }
}
