/*
 * Holds the layout resource ID that About passes to setContentView.
 */
package aa.ALib;

public final class LayoutIds {
    public static final int layoutId = 2130903040;

}
