package grill24.fishtastic.client;

import io.github.currenj.gelatinui.gui.IUIElement;
import io.github.currenj.gelatinui.gui.UIContainer;
import io.github.currenj.gelatinui.gui.UIElement;
import io.github.currenj.gelatinui.gui.UIScreen;
import io.github.currenj.gelatinui.gui.components.Label;
import io.github.currenj.gelatinui.gui.components.SpriteRectangle;

import java.awt.geom.Rectangle2D;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Keyboard focus for Gelatin UI screens. Tab and the arrow keys step through
 * focus stops (clickable or narrated elements), Enter/Space clicks the focused
 * stop, and any mouse use hands control back to the mouse.
 */
public final class UiKeyboardNav
{
    /** Lets the host bring a newly focused element into view. */
    public interface Reveal
    {
        /**
         * Receives each newly focused stop, so the host can scroll it into view.
         */
        void reveal(final IUIElement target);
    }

    // Gelatin keeps an element's click handlers in a private field; read it reflectively.
    private static final Field CLICK_ACTIONS = findClickActionsField();

    /** The focus ring colour. */
    private static final int RING = 0xFFFFFF55;

    /**
     * Stops in depth-first order, each parent before its children; this order is the Tab order.
     */
    private final List<IUIElement> stops = new ArrayList<>();
    private final Reveal reveal;

    /**
     * Kept in step with focusedIndex: both set together, or null and -1 when nothing has focus.
     */
    private IUIElement focused;
    private int focusedIndex = -1;
    private boolean keyboardActive;
    private boolean narrate;

    public UiKeyboardNav(final Reveal reveal)
    {
        this.reveal = reveal;
    }

    private static Field findClickActionsField()
    {
        try
        {
            // If this lookup fails, CLICK_ACTIONS stays null and clickable() is false for every
            // element.
            final Field field = UIElement.class.getDeclaredField("onClickActions");
            field.setAccessible(true);
            return field;
        }
        catch (final ReflectiveOperationException e)
        {
            return null; // field not found; only narrated elements become stops
        }
    }

    /** Spoken names for glyph texts, used when describing a stop. */
    private Map<String, String> glyphNames = Map.of();

    /**
     * Stores the given map itself; keys are matched against stripped text.
     */
    public UiKeyboardNav glyphNames(final Map<String, String> names)
    {
        glyphNames = names;
        return this;
    }

    /** Explicit names for controls; these take precedence over any text read from the element. */
    private final Map<IUIElement, String> labels = new IdentityHashMap<>();

    public void label(final IUIElement element, final String text)
    {
        labels.put(element, text);
    }

    /** Call when the screen rebuilds, so old UIElement references don't pile up. */
    public void resetLabels()
    {
        labels.clear();
    }

    /** The element's explicit label, or its own non-blank narration, or null. */
    private String narrationOf(final IUIElement element)
    {
        final String explicit = labels.get(element);
        if (explicit != null) return explicit;
        if (element instanceof final Narrated narrated)
        {
            final String own = narrated.narration();
            if (own != null && !own.isBlank()) return own;
        }
        return null;
    }

    /** Whether Gelatin's event delegation has anything to call when this element is clicked. */
    private static boolean clickable(final IUIElement element)
    {
        if (CLICK_ACTIONS == null || !(element instanceof UIElement)) return false;
        try
        {
            // Assumes the field holds a List; an element with an empty list is not a click stop.
            return !((List<?>) CLICK_ACTIONS.get(element)).isEmpty();
        }
        catch (final IllegalAccessException e)
        {
            return false;
        }
    }

    private void collect(final IUIElement element)
    {
        // A hidden element is skipped together with its whole subtree.
        if (!element.isVisible()) return;

        if (clickable(element) || narrationOf(element) != null) stops.add(element);

        // Iterate a snapshot of the children rather than the live list.
        if (element instanceof final UIContainer<?> container)
            for (final IUIElement child : new ArrayList<>(container.getChildren()))
                collect(child);
    }

    /** Recollect the focus stops after the screen rebuilds. */
    public void refresh(final IUIElement root)
    {
        // Read before the stops are rebuilt, so the old position can be reapplied to the new list.
        final int keep = focusedIndex;
        stops.clear();
        if (root != null) collect(root);

        // Drop an unlabeled stop that repeats what precedes it.
        dropEchoes();

        if (keyboardActive && !stops.isEmpty())
        {
            // Keep the focus position across rebuilds, clamped to the new stop list.
            focusedIndex = Math.min(Math.max(keep, 0), stops.size() - 1);
            focused = stops.get(focusedIndex);
        }
        else
        {
            focused = null;
            focusedIndex = -1;
        }
    }

    /**
     * Call first from {@code keyPressed}; returns true when this screen should
     * treat the event as consumed.
     */
    public boolean keyPressed(final KeyEvent event, final UIScreen ui, final IUIElement root)
    {
        final int key = event.key();
        final boolean forward = (key == GLFW.GLFW_KEY_TAB && !event.hasShiftDown()) || key == GLFW.GLFW_KEY_DOWN || key == GLFW.GLFW_KEY_RIGHT;
        final boolean back = (key == GLFW.GLFW_KEY_TAB && event.hasShiftDown()) || key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_LEFT;

        if (forward || back)
        {
            // Recollects on every step, so the stops always match the screen as it is now.
            refresh(root);
            if (stops.isEmpty()) return false;

            keyboardActive = true;
            final int n = stops.size();
            // With 5 stops, forward from 4 wraps to 0 and back from 0 wraps to 4; with no focus,
            // forward starts at 0 and back at 4.
            focusedIndex = focusedIndex < 0 ? (forward ? 0 : n - 1) : Math.floorMod(focusedIndex + (forward ? 1 : -1), n);
            focused = stops.get(focusedIndex);

            if (reveal != null) reveal.reveal(focused);

            narrate = true;
            return true;
        }

        // Enter/Space click the centre of whatever has focus.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER || key == GLFW.GLFW_KEY_SPACE)
        {
            if (focused == null) return false;

            final Rectangle2D bounds = focused.getBounds();
            // Moves the pointer first, so the element is hovered before the press and release
            // reach it.
            ui.onMouseMove((int) bounds.getCenterX(), (int) bounds.getCenterY());
            ui.onMouseClick((int) bounds.getCenterX(), (int) bounds.getCenterY(), 0);
            ui.onMouseRelease((int) bounds.getCenterX(), (int) bounds.getCenterY(), 0);

            narrate = true;
            return true;
        }

        return false;
    }

    /** Call from every mouse event: the mouse always wins and the focus ring goes away. */
    public void mouseUsed()
    {
        // Also drops the stops, so the next key press starts again from the first or last stop.
        stops.clear();
        keyboardActive = false;
        focused = null;
        focusedIndex = -1;
    }

    /** Draws a one-pixel ring just outside the focused element's bounds. */
    public void renderFocus(final GuiGraphicsExtractor graphics)
    {
        if (focused == null || !focused.isVisible()) return;
        final Rectangle2D bounds = focused.getBounds();
        // The ring rounds outward and then adds one pixel. For example, minX 10.5 and maxX 20.2
        // give x0 9 and x1 22.
        final int x0 = (int) Math.floor(bounds.getMinX()) - 1, y0 = (int) Math.floor(bounds.getMinY()) - 1;
        final int x1 = (int) Math.ceil(bounds.getMaxX()) + 1, y1 = (int) Math.ceil(bounds.getMaxY()) + 1;
        graphics.fill(x0, y0, x1, y0 + 1, RING);
        graphics.fill(x0, y1 - 1, x1, y1, RING);
        graphics.fill(x0, y0, x0 + 1, y1, RING);
        graphics.fill(x1 - 1, y0, x1, y1, RING);
    }

    public int stopCount()
    {
        return stops.size();
    }

    /** What the focused control is called, or null when nothing has focus. */
    public String focusedDescription()
    {
        return focused == null ? null : describe(focused);
    }

    /** Returns whether narration was requested since the last call, and clears the request. */
    public boolean consumeNarrationRequest()
    {
        final boolean requested = narrate;
        narrate = false;
        return requested;
    }

    public void narrate(final NarrationElementOutput output)
    {
        if (focused == null) return;

        // The position is only spoken when there is more than one stop.
        if (stops.size() > 1)
            output.add(NarratedElementType.POSITION, Component.translatable("narrator.position.screen", focusedIndex + 1, stops.size()));

        output.add(NarratedElementType.TITLE, Component.literal(describe(focused)));
        output.add(NarratedElementType.USAGE, Component.translatable("narration.fishtastic.nav_usage"));
    }

    /**
     * Drop a stop without its own narration whose description equals the
     * description of the stop kept before it.
     */
    private void dropEchoes()
    {
        String previous = null;
        final Iterator<IUIElement> it = stops.iterator();
        while (it.hasNext())
        {
            final IUIElement stop = it.next();
            final String text = describe(stop);
            // A stop with its own narration is never dropped. previous only advances for stops
            // that are kept.
            final boolean borrowed = narrationOf(stop) == null;
            if (borrowed && text.equals(previous)) it.remove();
            else previous = text;
        }
    }

    private static List<String> textOf(final IUIElement element)
    {
        final List<String> all = new ArrayList<>();
        gatherText(element, all);
        return all;
    }

    /**
     * The control's own explicit narration when it has one, otherwise the visible
     * text of its subtree (or its parent's) with glyphs translated, falling back
     * to the debug name and finally to an "unlabeled" text.
     */
    private String describe(final IUIElement element)
    {
        final String own = narrationOf(element);
        // Explicit narration is translated as a whole string, never part by part.
        if (own != null) return glyphNames.getOrDefault(own.strip(), own);

        final List<String> parts = new ArrayList<>();
        gatherText(element, parts);
        // Falls back to the parent's text for a stop with no text of its own, such as a bare icon.
        if (parts.isEmpty() && element.getParent() != null) gatherText(element.getParent(), parts);

        // Glyphs are dropped when there is other text to speak.
        if (parts.size() > 1) parts.removeIf(part -> glyphNames.containsKey(part.strip()));
        // Glyph translation runs after the filter, so a lone glyph is still spoken by its name.
        parts.replaceAll(part -> glyphNames.getOrDefault(part.strip(), part));

        if (parts.isEmpty() && element instanceof final UIElement<?> ui && ui.getDebugName() != null)
            parts.add(ui.getDebugName());

        return parts.isEmpty() ? Component.translatable("narration.fishtastic.unlabeled").getString() : String.join(", ", parts);
    }

    private static void gatherText(final IUIElement element, final List<String> out)
    {
        if (!element.isVisible()) return;

        final String text = element instanceof final Label label ? label.getText()
                          : element instanceof final SpriteRectangle<?> sprite ? sprite.getText()
                          : null;
        // Stored stripped and deduplicated, so repeated text is spoken once.
        if (text != null && !text.isBlank() && !out.contains(text.strip())) out.add(text.strip());

        if (element instanceof final UIContainer<?> container)
            for (final IUIElement child : container.getChildren())
                gatherText(child, out);
    }
}
