// Stand-in for Minecraft's LevelRenderState: what one frame of the level draws; the stand-in client draws nothing, so it holds nothing.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
}
