/**
 * Banner flag: changeScreen(512) clears it on entering the main menu.
 */
public final class Banner
{
  public static boolean visible;
}
