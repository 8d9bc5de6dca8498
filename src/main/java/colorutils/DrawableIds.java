package colorutils;

/**
 * Convenience class for drawable ids.
 *
 */
public final class DrawableIds {
  /**
   * Hard-coded id stays correct only while it equals the generated drawable id.
   */
  public static final int iconId = 2131231243;
}
