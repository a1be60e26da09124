// Stand-in for Gelatin UI's UIContainer: an element that holds child elements, drawn after itself.
package io.github.currenj.gelatinui.gui;

import java.util.ArrayList;
import java.util.List;

public abstract class UIContainer<T extends UIContainer<T>> extends UIElement<T> {
    private final List<UIElement<?>> children = new ArrayList<>();

    public T addChild(UIElement<?> child) {
        child.parent = this;
        children.add(child);
        return self();
    }

    public T removeChild(UIElement<?> child) {
        if (children.remove(child)) {
            child.parent = null;
        }
        return self();
    }

    public List<UIElement<?>> getChildren() {
        return children;
    }

    @Override
    List<UIElement<?>> children() {
        return children;
    }
}
