// Stand-in for Forge's ModelProperty: a key under which block entities hand data to their models.
package net.minecraftforge.client.model.data;

public final class ModelProperty<T> {
}
