// Stand-in for Minecraft's ItemStack: an item, a count and the data components it carries.
package net.minecraft.world.item;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    /** A stack as {id, count, components}; the empty stack is an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of(ItemStack::write, ItemStack::read);

    /** A stack as the JSON text of {@link #OPTIONAL_CODEC}, so its components go with it. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> ByteBufCodecs.STRING_UTF8.encode(buf, write(JsonOps.INSTANCE, stack).toString()),
            buf -> readJson(buf).getOrThrow());

    /** As {@link #OPTIONAL_STREAM_CODEC}, but a stack the server does not know reads as empty. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_UNTRUSTED_STREAM_CODEC = StreamCodec.of(
            OPTIONAL_STREAM_CODEC::encode,
            buf -> readJson(buf).result().orElse(EMPTY));

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    /** The custom name, or else the item's translated name ({@code item.<namespace>.<path>}). */
    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) {
            return custom;
        }
        return getItem().getName(this);
    }

    /** The picture shown in this stack's tooltip; plain items have none. */
    public Optional<TooltipComponent> getTooltipImage() {
        // Always empty in this stub, whereas in Minecraft the item supplies the image, such as a
        // bundle showing its contents.
        return Optional.empty();
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void shrink(int amount) {
        setCount(count - amount);
    }

    public int getMaxStackSize() {
        // Fixed at 64 in this stub, whereas Minecraft reads the stack's max stack size component,
        // so tools give 1 and ender pearls 16.
        return 64;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<T> type) {
        // Only components set on this stack are found here, whereas Minecraft's get also falls
        // back to the item's default components.
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        T old = get(type);
        if (this == EMPTY) return old;
        if (value == null) components.remove(type);
        else components.put(type, value);
        return old;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static <T> T write(DynamicOps<T> ops, ItemStack stack) {
        Map<String, T> fields = new LinkedHashMap<>();
        if (!stack.isEmpty()) {
            fields.put("id", ops.createString(BuiltInRegistries.ITEM.getKey(stack.item).toString()));
            fields.put("count", ops.createNumeric(stack.count));
            Map<String, T> saved = new LinkedHashMap<>();
            stack.components.forEach((type, value) -> {
                Codec<Object> codec = (Codec<Object>) type.codec();
                if (codec != null) {
                    saved.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(),
                            codec.encodeStart(ops, value).getOrThrow());
                }
            });
            fields.put("components", ops.createMap(saved));
        }
        return ops.createMap(fields);
    }

    @SuppressWarnings("unchecked")
    private static <T> DataResult<ItemStack> read(DynamicOps<T> ops, T input) {
        Map<String, T> fields = ops.getMap(input).getOrThrow();
        if (!fields.containsKey("id")) {
            return DataResult.success(EMPTY);
        }
        Identifier id = Identifier.parse(ops.getStringValue(fields.get("id")).getOrThrow());
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == null) {
            return DataResult.error(() -> "Unknown item: " + id);
        }
        int count = fields.containsKey("count") ? ops.getNumberValue(fields.get("count")).getOrThrow().intValue() : 1;
        ItemStack stack = new ItemStack(item, count);
        if (fields.containsKey("components")) {
            for (Map.Entry<String, T> e : ops.getMap(fields.get("components")).getOrThrow().entrySet()) {
                DataComponentType<Object> type = (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE
                        .getValue(Identifier.parse(e.getKey()));
                if (type != null && type.codec() != null) {
                    stack.set(type, type.codec().parse(ops, e.getValue()).getOrThrow());
                }
            }
        }
        return DataResult.success(stack);
    }

    /** A stack from the JSON text {@link #OPTIONAL_STREAM_CODEC} writes. */
    private static DataResult<ItemStack> readJson(RegistryFriendlyByteBuf buf) {
        // Minecraft's stream codecs read a binary form of the item, count and components, not JSON
        // text as this stub does.
        return read(JsonOps.INSTANCE, JsonParser.parseString(ByteBufCodecs.STRING_UTF8.decode(buf)));
    }

    /** The data components, for copying into a template. */
    Map<DataComponentType<?>, Object> components() {
        return components;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && Objects.equals(a.components, b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
