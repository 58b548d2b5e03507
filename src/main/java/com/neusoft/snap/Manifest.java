/*
 * Holds one permission-name constant inside a nested permission class.
 */
package com.neusoft.snap;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.artnchina.zgmsjxh.permission.MIPUSH_RECEIVE";
  }
}
