// Stand-in for Gelatin UI's UIElement: an element of a UI tree with position, size, scale, visibility and event handlers.
package io.github.currenj.gelatinui.gui;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector2f;

public abstract class UIElement<T extends UIElement<T>> implements IUIElement {
    /** Position in the parent's frame (the screen's for the root), in the parent's pixels. */
    protected final Vector2f position = new Vector2f();
    /** Size in this element's own, unscaled pixels. */
    protected final Vector2f size = new Vector2f();
    private float scale = 1.0F;
    private boolean visible = true;
    @Nullable UIElement<?> parent;
    private @Nullable String debugName;
    private final List<Consumer<UIEvent>> onClickActions = new ArrayList<>();
    private final List<Consumer<UIEvent>> onMouseEnterActions = new ArrayList<>();
    private final List<Consumer<UIEvent>> onMouseExitActions = new ArrayList<>();

    protected abstract T self();

    protected abstract void onUpdate(float deltaTime);

    /** Draws this element in its own frame: (0, 0) is its top-left corner. */
    protected abstract void renderSelf(IRenderContext context);

    public T setPosition(Vector2f position) {
        this.position.set(position);
        return self();
    }

    public Vector2f getPosition() {
        return position;
    }

    /** Sets the scale; {@code animate} would ease towards it, but here it applies at once. */
    public T setTargetScale(float scale, boolean animate) {
        this.scale = scale;
        return self();
    }

    public T setVisible(boolean visible) {
        this.visible = visible;
        return self();
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    public T setDebugName(@Nullable String debugName) {
        this.debugName = debugName;
        return self();
    }

    public @Nullable String getDebugName() {
        return debugName;
    }

    public T onClick(Consumer<UIEvent> action) {
        onClickActions.add(action);
        return self();
    }

    public T onMouseEnter(Consumer<UIEvent> action) {
        onMouseEnterActions.add(action);
        return self();
    }

    public T onMouseExit(Consumer<UIEvent> action) {
        onMouseExitActions.add(action);
        return self();
    }

    @Override
    public @Nullable UIElement<?> getParent() {
        return parent;
    }

    /** Top-left corner on the screen. */
    public Vector2f getGlobalPosition() {
        if (parent == null) {
            return new Vector2f(position);
        }
        return parent.getGlobalPosition().add(new Vector2f(position).mul(parent.getGlobalScale()));
    }

    /** This element's scale times its parents'. */
    public float getGlobalScale() {
        return parent == null ? scale : parent.getGlobalScale() * scale;
    }

    @Override
    public Rectangle2D getBounds() {
        return calculateBounds();
    }

    /** The on-screen rectangle: global position and size times global scale. */
    protected Rectangle2D calculateBounds() {
        Vector2f at = getGlobalPosition();
        float globalScale = getGlobalScale();
        return new Rectangle2D.Float(at.x, at.y, size.x * globalScale, size.y * globalScale);
    }

    /** Bounds are worked out afresh on every call here, so nothing is left to redo. */
    public void markDirty(DirtyFlag flag) {
    }

    /**
     * Handles an event routed to this element; true consumes it. Clicks run the click handlers (taken when
     * there are any); entering and leaving run theirs.
     */
    protected boolean onEvent(UIEvent event) {
        switch (event.getType()) {
            case CLICK -> {
                if (!onClickActions.isEmpty()) {
                    new ArrayList<>(onClickActions).forEach(action -> action.accept(event));
                    return true;
                }
            }
            case MOUSE_ENTER -> onMouseEnterActions.forEach(action -> action.accept(event));
            case MOUSE_EXIT -> onMouseExitActions.forEach(action -> action.accept(event));
            default -> {
            }
        }
        return false;
    }

    /** The element's children, front-most last; a plain element has none. */
    List<UIElement<?>> children() {
        return List.of();
    }

    void update(float deltaTime) {
        onUpdate(deltaTime);
        for (UIElement<?> child : children()) {
            child.update(deltaTime);
        }
    }

    void render(IRenderContext context) {
        if (!visible) {
            return;
        }
        context.pushTransform(position.x, position.y, scale);
        renderSelf(context);
        for (UIElement<?> child : children()) {
            child.render(context);
        }
        context.popTransform();
    }
}
