// Stand-in for Minecraft's InputConstants: keys and mouse buttons by GLFW code and by saved name.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    /** Keyboard key names after "key.keyboard.", by GLFW key code. */
    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();

    static {
        // Only letters, digits, F1 to F12 and the keys below get names here, unlike Minecraft,
        // which names other keys too, such as key.keyboard.semicolon; nameOf gives any other code
        // key.keyboard. followed by its number.
        for (char c = 'a'; c <= 'z'; c++) {
            KEY_NAMES.put(GLFW.GLFW_KEY_A + (c - 'a'), String.valueOf(c));
        }
        for (char c = '0'; c <= '9'; c++) {
            KEY_NAMES.put(GLFW.GLFW_KEY_0 + (c - '0'), String.valueOf(c));
        }
        for (int f = 1; f <= 12; f++) {
            KEY_NAMES.put(GLFW.GLFW_KEY_F1 + f - 1, "f" + f);
        }
        KEY_NAMES.put(GLFW.GLFW_KEY_SPACE, "space");
        KEY_NAMES.put(GLFW.GLFW_KEY_TAB, "tab");
        KEY_NAMES.put(GLFW.GLFW_KEY_ESCAPE, "escape");
        KEY_NAMES.put(GLFW.GLFW_KEY_ENTER, "enter");
        KEY_NAMES.put(GLFW.GLFW_KEY_KP_ENTER, "keypad.enter");
        KEY_NAMES.put(GLFW.GLFW_KEY_BACKSPACE, "backspace");
        KEY_NAMES.put(GLFW.GLFW_KEY_UP, "up");
        KEY_NAMES.put(GLFW.GLFW_KEY_DOWN, "down");
        KEY_NAMES.put(GLFW.GLFW_KEY_LEFT, "left");
        KEY_NAMES.put(GLFW.GLFW_KEY_RIGHT, "right");
        KEY_NAMES.put(GLFW.GLFW_KEY_LEFT_SHIFT, "left.shift");
        KEY_NAMES.put(GLFW.GLFW_KEY_RIGHT_SHIFT, "right.shift");
        KEY_NAMES.put(GLFW.GLFW_KEY_LEFT_CONTROL, "left.control");
        KEY_NAMES.put(GLFW.GLFW_KEY_LEFT_ALT, "left.alt");
    }

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);

    private InputConstants() {
    }

    /** The key saved under {@code name} ("key.keyboard.b", "key.mouse.left"); unknown names give UNKNOWN. */
    public static Key getKey(String name) {
        // Minecraft throws IllegalArgumentException for a name that matches no key type's prefix,
        // while this stub returns UNKNOWN for every unmatched name.
        if (name.startsWith("key.keyboard.")) {
            for (Map.Entry<Integer, String> entry : KEY_NAMES.entrySet()) {
                if (name.equals("key.keyboard." + entry.getValue())) {
                    return Type.KEYSYM.getOrCreate(entry.getKey());
                }
            }
        } else if (name.startsWith("key.mouse.")) {
            String button = name.substring("key.mouse.".length());
            switch (button) {
                case "left" -> {
                    return Type.MOUSE.getOrCreate(GLFW.GLFW_MOUSE_BUTTON_LEFT);
                }
                case "right" -> {
                    return Type.MOUSE.getOrCreate(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
                }
                case "middle" -> {
                    return Type.MOUSE.getOrCreate(GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
                }
                default -> {
                    try {
                        return Type.MOUSE.getOrCreate(Integer.parseInt(button) - 1);
                    } catch (NumberFormatException e) {
                        return UNKNOWN;
                    }
                }
            }
        }
        return UNKNOWN;
    }

    /** Whether the keyboard key is held in this window. */
    public static boolean isKeyDown(Window window, int key) {
        // Minecraft asks GLFW for the key's state; this stub reads the set kept by
        // Window.setKeyDown.
        return window.isKeyDown(key);
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            Key key = keys.get(value);
            if (key == null) {
                key = new Key(nameOf(this, value), this, value);
                keys.put(value, key);
            }
            return key;
        }

        private static String nameOf(Type type, int value) {
            return switch (type) {
                case KEYSYM -> "key.keyboard." + KEY_NAMES.getOrDefault(value, value < 0 ? "unknown" : String.valueOf(value));
                case SCANCODE -> "scancode." + value;
                case MOUSE -> switch (value) {
                    case GLFW.GLFW_MOUSE_BUTTON_LEFT -> "key.mouse.left";
                    case GLFW.GLFW_MOUSE_BUTTON_RIGHT -> "key.mouse.right";
                    case GLFW.GLFW_MOUSE_BUTTON_MIDDLE -> "key.mouse.middle";
                    default -> "key.mouse." + (value + 1);
                };
            };
        }
    }

    /** One key or button. */
    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** A letter or digit key shows as itself in upper case; any other key by its name. */
        public Component getDisplayName() {
            String shortName = name.substring(name.lastIndexOf('.') + 1);
            if (type == Type.KEYSYM && shortName.length() == 1) {
                return Component.literal(shortName.toUpperCase(Locale.ROOT));
            }
            return Component.translatable(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
