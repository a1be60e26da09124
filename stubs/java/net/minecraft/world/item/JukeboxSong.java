// Stand-in for Minecraft's JukeboxSong: a song a jukebox plays, with its length.
package net.minecraft.world.item;

public record JukeboxSong(float lengthInSeconds) {
}
