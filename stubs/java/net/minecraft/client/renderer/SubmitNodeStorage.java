// Stand-in for Minecraft's SubmitNodeStorage: the collector a feature dispatcher keeps; draws nothing.
package net.minecraft.client.renderer;

public class SubmitNodeStorage extends SubmitNodeCollector {
}
