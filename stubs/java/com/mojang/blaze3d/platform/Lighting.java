// Stand-in for Minecraft's Lighting: the light set up for drawing models; here it sets nothing.
package com.mojang.blaze3d.platform;

public class Lighting {
    public void setupFor(Entry entry) {
    }

    /** The lighting setups. */
    public enum Entry {
        ITEMS_FLAT
    }
}
