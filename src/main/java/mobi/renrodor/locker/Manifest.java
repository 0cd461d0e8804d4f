/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package mobi.renrodor.locker;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "mobi.renrodor.lockerlab.permission.C2D_MESSAGE";
  }
}
