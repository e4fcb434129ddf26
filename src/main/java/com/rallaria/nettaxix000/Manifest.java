/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant for code.
 */
package com.rallaria.nettaxix000;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.rallaria.nettaxix.permission.C2D_MESSAGE";
  }
}
