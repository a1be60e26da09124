// Stand-in for Gelatin UI's UIScreen: holds the root element, lays it out in the window and routes input to the tree.
package io.github.currenj.gelatinui.gui;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public class UIScreen {
    private static final float SCROLL_STEP = 20.0F;

    private int width;
    private int height;
    private @Nullable UIElement<?> root;
    private boolean autoCenterRoot = true;
    private boolean scrollEnabled = true;
    private float scroll;
    private @Nullable UIElement<?> dragTarget;
    private List<UIElement<?>> hovered = List.of();

    /** The window size in GUI pixels; the root is laid out again. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        layout();
    }

    /** Whether the root is kept centred in the window. */
    public void setAutoCenterRoot(boolean autoCenterRoot) {
        this.autoCenterRoot = autoCenterRoot;
        layout();
    }

    /** Whether a wheel turn no element takes scrolls a root taller than the window. */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
        scroll = 0;
        layout();
    }

    public void setRoot(@Nullable UIElement<?> root) {
        this.root = root;
        dragTarget = null;
        hovered = List.of();
        scroll = 0;
        layout();
    }

    public @Nullable UIElement<?> getRoot() {
        return root;
    }

    private void layout() {
        if (root == null || !autoCenterRoot) {
            return;
        }
        float rootWidth = root.size.x * root.getGlobalScale();
        float rootHeight = root.size.y * root.getGlobalScale();
        float y = scrollEnabled && rootHeight > height ? scroll : (height - rootHeight) / 2;
        root.position.set((width - rootWidth) / 2, y);
    }

    public void update(float deltaTime) {
        if (root != null) {
            root.update(deltaTime);
        }
    }

    public void render(IRenderContext context) {
        if (root != null) {
            root.render(context);
        }
    }

    /** The front-most visible element under the point, or null. */
    private @Nullable UIElement<?> elementAt(UIElement<?> element, float x, float y) {
        if (!element.isVisible()) {
            return null;
        }
        List<UIElement<?>> children = element.children();
        for (int i = children.size() - 1; i >= 0; i--) {
            UIElement<?> hit = elementAt(children.get(i), x, y);
            if (hit != null) {
                return hit;
            }
        }
        return element.getBounds().contains(x, y) ? element : null;
    }

    /** The element under the point and its parents up to the root, front-most first. */
    private List<UIElement<?>> chainAt(float x, float y) {
        List<UIElement<?>> chain = new ArrayList<>();
        for (UIElement<?> e = root == null ? null : elementAt(root, x, y); e != null; e = e.parent) {
            chain.add(e);
        }
        return chain;
    }

    /** Offers the event to the element under the pointer, then to each parent, until one takes it. */
    private boolean bubble(UIEvent event) {
        for (UIElement<?> element : chainAt(event.getMouseX(), event.getMouseY())) {
            if (element.onEvent(event)) {
                return true;
            }
        }
        return false;
    }

    /** Moves the pointer: elements it leaves hear MOUSE_EXIT, elements it enters MOUSE_ENTER. */
    public void onMouseMove(float x, float y) {
        List<UIElement<?>> now = chainAt(x, y);
        for (UIElement<?> element : hovered) {
            if (!now.contains(element)) {
                element.onEvent(UIEvent.mouse(UIEvent.Type.MOUSE_EXIT, x, y, 0));
            }
        }
        for (UIElement<?> element : now) {
            if (!hovered.contains(element)) {
                element.onEvent(UIEvent.mouse(UIEvent.Type.MOUSE_ENTER, x, y, 0));
            }
        }
        hovered = now;
    }

    public boolean onMouseClick(float x, float y, int button) {
        return bubble(UIEvent.mouse(UIEvent.Type.CLICK, x, y, button));
    }

    /** Ends a drag (the dragged element hears DRAG_END), or else offers a RELEASE under the pointer. */
    public boolean onMouseRelease(float x, float y, int button) {
        if (dragTarget != null) {
            UIElement<?> target = dragTarget;
            dragTarget = null;
            target.onEvent(UIEvent.mouse(UIEvent.Type.DRAG_END, x, y, button));
            return true;
        }
        return bubble(UIEvent.mouse(UIEvent.Type.RELEASE, x, y, button));
    }

    /** While a drag is on, the dragged element hears every pointer move as DRAG. */
    public boolean onMouseDrag(float x, float y, int button) {
        if (dragTarget == null) {
            return false;
        }
        dragTarget.onEvent(UIEvent.mouse(UIEvent.Type.DRAG, x, y, button));
        return true;
    }

    /** Starts a drag: {@code target} gets the DRAG events until the button is released. */
    public void startDrag(UIElement<?> target, float startY, int button) {
        dragTarget = target;
    }

    public boolean onMouseScroll(float x, float y, float delta) {
        if (bubble(UIEvent.scroll(x, y, delta))) {
            return true;
        }
        if (!scrollEnabled || root == null || !autoCenterRoot) {
            return false;
        }
        float rootHeight = root.size.y * root.getGlobalScale();
        scroll = Math.max(Math.min(0, height - rootHeight), Math.min(0, scroll + delta * SCROLL_STEP));
        layout();
        return true;
    }

    /** Offers the key to every element, parents before children, until one takes it. */
    public boolean onKeyPress(int keyCode, int modifiers) {
        return root != null && offer(root, UIEvent.key(keyCode, modifiers));
    }

    public boolean onCharTyped(int codepoint, int modifiers) {
        return root != null && offer(root, UIEvent.character(codepoint, modifiers));
    }

    private boolean offer(UIElement<?> element, UIEvent event) {
        if (!element.isVisible()) {
            return false;
        }
        if (element.onEvent(event)) {
            return true;
        }
        for (UIElement<?> child : new ArrayList<>(element.children())) {
            if (offer(child, event)) {
                return true;
            }
        }
        return false;
    }
}
