/*
 * Checks that the mod's bluegill item has item render properties and that vanilla cod has none,
 * reading getRenderPropertiesInternal reflectively on both.
 */
package grill24.fishtastic.mixin;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemRenderPropertiesMixinTest {
    @TempDir
    Path world;

    @Test
    void theModsFishGetTheirItemRendererAndOtherItemsDoNot() throws Exception {
        // The instance itself is not kept; constructing it starts the test server, which registers
        // the mod's items before the registry lookup below.
        new InGame(world);
        Object items = InGame.constant("net.minecraft.core.registries.BuiltInRegistries", "ITEM");
        Object bluegill = InGame.call(items, "getValue",
                InGame.callStatic("net.minecraft.resources.Identifier", "parse", "fishtastic:bluegill"));
        Object cod = InGame.constant("net.minecraft.world.item.Items", "COD");
        assertNotNull(InGame.call(bluegill, "getRenderPropertiesInternal"));
        assertNull(InGame.call(cod, "getRenderPropertiesInternal"));
    }
}
