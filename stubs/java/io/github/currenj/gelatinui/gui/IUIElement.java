// Stand-in for Gelatin UI's IUIElement: what any element of a Gelatin UI tree tells about itself.
package io.github.currenj.gelatinui.gui;

import java.awt.geom.Rectangle2D;
import org.jetbrains.annotations.Nullable;

public interface IUIElement {
    boolean isVisible();

    /** Where the element lies on the screen, in screen pixels. */
    Rectangle2D getBounds();

    @Nullable IUIElement getParent();
}
