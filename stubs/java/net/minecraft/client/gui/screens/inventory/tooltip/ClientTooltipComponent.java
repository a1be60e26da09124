// Stand-in for Minecraft's ClientTooltipComponent: the client-side part drawn for a tooltip's data; the stand-in client draws none.
package net.minecraft.client.gui.screens.inventory.tooltip;

/**
 * Empty here; Minecraft's declares its size and drawing methods.
 */
public interface ClientTooltipComponent {
}
