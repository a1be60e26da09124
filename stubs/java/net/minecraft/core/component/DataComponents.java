// Stand-in for Minecraft's DataComponents: the vanilla item data components the mod reads and writes.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.BundleContents;

public final class DataComponents {
    /**
     * No codec here, so it is never saved; Minecraft saves bundle contents.
     */
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS = register("bundle_contents");
    public static final DataComponentType<Identifier> TOOLTIP_STYLE = register("tooltip_style", Identifier.CODEC);
    /**
     * Keeps plain text only; Minecraft's codec keeps style too.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            Codec.STRING.xmap(Component::literal, Component::getString));

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                DataComponentType.<T>builder().build());
    }

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                DataComponentType.<T>builder().persistent(codec).build());
    }
}
