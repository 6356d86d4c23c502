/*
 * Holds two package-visible static int counters, both starting at zero.
 */
package com.mivorio.dev31753.app106535;

public final class Counters {
  static int first = 0;
  static int second = 0; 
}
