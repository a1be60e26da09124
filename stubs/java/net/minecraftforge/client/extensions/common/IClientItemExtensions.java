// Stand-in for Forge's IClientItemExtensions: an item's client-side render properties; the stand-in client draws none.
package net.minecraftforge.client.extensions.common;

public interface IClientItemExtensions {
}
