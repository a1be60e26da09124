package grill24.fishtastic.compat;

/** Sets up the mod's Gelatin UI menus. */
public final class GelatinMenusCompat {
    private GelatinMenusCompat() {
    }

    public static void init() {
        GelatinMenus.registerMenus();
    }
}
