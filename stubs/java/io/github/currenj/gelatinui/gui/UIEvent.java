// Stand-in for Gelatin UI's UIEvent: one input event routed to an element, with the pointer in screen pixels.
package io.github.currenj.gelatinui.gui;

public final class UIEvent {
    private final Type type;
    private final float mouseX;
    private final float mouseY;
    private final int button;
    private final float scrollDelta;
    private final int keyCode;
    private final int codepoint;
    private final int modifiers;

    private UIEvent(Type type, float mouseX, float mouseY, int button, float scrollDelta, int keyCode, int codepoint,
            int modifiers) {
        this.type = type;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.button = button;
        this.scrollDelta = scrollDelta;
        this.keyCode = keyCode;
        this.codepoint = codepoint;
        this.modifiers = modifiers;
    }

    public static UIEvent mouse(Type type, float mouseX, float mouseY, int button) {
        return new UIEvent(type, mouseX, mouseY, button, 0, 0, 0, 0);
    }

    public static UIEvent scroll(float mouseX, float mouseY, float delta) {
        return new UIEvent(Type.SCROLL, mouseX, mouseY, 0, delta, 0, 0, 0);
    }

    public static UIEvent key(int keyCode, int modifiers) {
        return new UIEvent(Type.KEY_PRESS, 0, 0, 0, 0, keyCode, 0, modifiers);
    }

    public static UIEvent character(int codepoint, int modifiers) {
        return new UIEvent(Type.CHAR_TYPED, 0, 0, 0, 0, 0, codepoint, modifiers);
    }

    public Type getType() {
        return type;
    }

    public float getMouseX() {
        return mouseX;
    }

    public float getMouseY() {
        return mouseY;
    }

    public int getButton() {
        return button;
    }

    /** Wheel notches; positive is away from the player (up). */
    public float getScrollDelta() {
        return scrollDelta;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getCodepoint() {
        return codepoint;
    }

    public int getModifiers() {
        return modifiers;
    }

    /** The kinds of event. */
    public enum Type {
        CLICK,
        RELEASE,
        DRAG,
        DRAG_END,
        SCROLL,
        MOUSE_ENTER,
        MOUSE_EXIT,
        KEY_PRESS,
        CHAR_TYPED
    }
}
