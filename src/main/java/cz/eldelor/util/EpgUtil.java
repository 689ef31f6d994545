package cz.eldelor.util;

public class EpgUtil {
  public static int toMinutesScaled(long milis, int cellWidth) {
    return ((int) milis) * cellWidth / 60;
  }

  public static long toMinutesLong(int x, int cellWidth) {
    // Integer division drops any partial cell before scaling, e.g. x=250, cellWidth=100 gives 120.
    return 60L * (x / cellWidth);
  }
}
