// Stand-in for Gelatin UI's Label: an element showing one line of text.
package io.github.currenj.gelatinui.gui.components;

import io.github.currenj.gelatinui.gui.IRenderContext;
import io.github.currenj.gelatinui.gui.UIElement;

public class Label extends UIElement<Label> {
    private String text;

    public Label(String text) {
        setText(text);
    }

    public String getText() {
        return text;
    }

    public Label setText(String text) {
        this.text = text;
        size.set(text.length() * 6, 9);
        return this;
    }

    @Override
    protected Label self() {
        return this;
    }

    @Override
    protected void onUpdate(float deltaTime) {
    }

    @Override
    protected void renderSelf(IRenderContext context) {
        context.drawString(text, 0, 0, 0xFFFFFFFF);
    }
}
