/*
 * Exposes four size-named resource ids as static final ints, which the compiler inlines into the
 * code that uses them.
 */
package colorutils;

/**
 * Convenience class for resource ids.
 *
 */
public final class ResourceIds {
  public static final int sizeSmall = 2131165276;
  public static final int sizeMedium = 2131165277;
  public static final int sizeLarge = 2131165385;
  public static final int sizeXLarge = 2131165394;
}
