/*
 * Converts between seconds and pixel offsets at cellWidth pixels per minute.
 */
package cz.eldelor.util;

public class EpgUtil {
  public static int toMinutesScaled(long seconds, int cellWidth) {
    return ((int) seconds) * cellWidth / 60;
  }

  public static long toMinutesLong(int x, int cellWidth) {
    return 60L * (x / cellWidth);
  }
}
