// Stand-in for Minecraft's GuiRenderState: what the GUI draws in one frame; here it keeps nothing.
package net.minecraft.client.renderer.state.gui;

public class GuiRenderState {
}
