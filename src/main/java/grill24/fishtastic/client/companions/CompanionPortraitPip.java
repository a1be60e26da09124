package grill24.fishtastic.client.companions;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;

import grill24.fishtastic.client.renderer.CompanionFishPose;

import io.github.currenj.gelatinui.extension.IGuiGraphicsExtension;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

/** Picture-in-picture renderer that draws a companion fish portrait as a 3D model into a square texture. */
public final class CompanionPortraitPip extends PictureInPictureRenderer<CompanionPortraitPip.State> {
    public CompanionPortraitPip(MultiBufferSource.BufferSource bufferSource) {
        super(bufferSource);
        this.bufferSource = bufferSource;
    }

    /** Fraction of the texture the fish itself occupies. */
    private static final float FILL = 0.78f;
    /** Max portrait bob amplitude, as a fraction of the fish's length. */
    static final float BOB_CAP = 0.15F;
    /** Whether the portrait bob is capped at {@link #BOB_CAP}. */
    public static boolean bobCapEnabled = true;

    /** The idle bob the portrait draws, scaled down when its amplitude exceeds the cap. */
    public static float portraitBob(final CompanionFishPose fish, final float ticks) {
        final float amplitude = fish.idleBobAmplitude();
        final float cap = BOB_CAP * fish.length();
        final float bob = fish.idleBob(ticks);
        // The bob is scaled by cap over amplitude, e.g. cap 0.3 and amplitude 0.6 halve it; with
        // the cap off it is returned unchanged.
        return bobCapEnabled && amplitude > cap ? bob * cap / amplitude : bob;
    }
    private static final int FULL_BRIGHT = 0xF000F0;

    @Nullable
    private static CompanionPortraitPip instance;

    private final MultiBufferSource.BufferSource bufferSource;

    /**
     * Animation clock for a slot, in ticks (50 ms each), wrapped every hour. Each slot is
     * offset by 37 ticks so neighbouring portraits don't bob in lock-step.
     */
    public static float slotTicks(final int slot, final long millis) {
        // Wrapping every hour keeps the float clock small enough to stay precise; an hour is 72000
        // ticks.
        return (millis % 3_600_000L) / 50.0f + slot * 37.0f;
    }

    /** The cached pose for a slot, or null when none has been built yet. */
    @Nullable
    public static CompanionFishPose poseFor(final int slot) {
        final CachedPose cached = POSES.get(slot);
        return cached == null ? null : cached.pose();
    }

    /** The pose plus a copy of the stack it was built from, to detect when it must be rebuilt. */
    private record CachedPose(ItemStack fish, CompanionFishPose pose) {}
    /** One working renderer per slot, so each slot renders into its own texture. */
    private static final Map<Integer, Delegate> DELEGATES = new HashMap<>();
    /** One posed model per slot, reused across frames. */
    private static final Map<Integer, CachedPose> POSES = new HashMap<>();

    private static volatile boolean registered;

    /** Creates a renderer; the first one created becomes the live instance. */
    public static CompanionPortraitPip getOrCreate(final MultiBufferSource.BufferSource bufferSource) {
        final CompanionPortraitPip pip = new CompanionPortraitPip(bufferSource);
        // Later renderers are still returned, but only the first one becomes the live instance,
        // and close() clears shared state only for it.
        if (instance == null) {
            instance = pip;
        }
        return pip;
    }

    /** Marks the renderer as registered, so submissions are accepted. */
    public static void markRegistered() {
        registered = true;
    }

    /** True once the renderer has been registered or a live instance exists. */
    public static boolean isRegistered() {
        return registered || instance != null;
    }

    /** True while a live renderer instance exists. */
    public static boolean hasLiveRenderer() {
        return instance != null;
    }

    /** Submits a portrait for this frame; false when the fish or renderer isn't ready (the flat fallback runs). */
    public static boolean submit(final GuiGraphicsExtractor g, final ItemStack fish,
                                 final int x, final int y, final int size, final int slot) {
        final Minecraft mc = Minecraft.getInstance();
        if (!isRegistered() || fish.isEmpty() || mc.level == null) return false;
        // Size the texture from the length of the current GUI matrix's x basis, so it matches on-screen pixels.
        final Matrix3x2f pose = new Matrix3x2f(g.pose());
        // The x basis length is the GUI scale in effect, e.g. 3 at GUI scale 3, so a size of 24
        // gives a 72-pixel texture.
        final float scaleX = (float) Math.sqrt(pose.m00 * pose.m00 + pose.m01 * pose.m01);
        // A near-zero scale would make a texture of no use; the flat fallback draws instead.
        if (scaleX < 0.001f) return false;
        // The texture is at least 1 pixel wide, even for very small portraits.
        final int texSize = Math.max(1, Math.round(size * scaleX));
        // Maps the texture square back onto the size x size area at x/y.
        final Matrix3x2f blit = new Matrix3x2f(pose).translate(x, y).scale((float) size / texSize, (float) size / texSize);
        CachedPose cached = POSES.get(slot);
        // The pose is rebuilt only when the item or its components change; the stored copy keeps
        // later changes to the caller's stack from skipping a rebuild.
        if (cached == null || !ItemStack.isSameItemSameComponents(cached.fish(), fish)) {
            cached = new CachedPose(fish.copy(), new CompanionFishPose(fish, mc.level, 0.0f));
            POSES.put(slot, cached);
        }
        final float ticks = slotTicks(slot, Util.getMillis());
        ((IGuiGraphicsExtension) g).gelatinui$submitPictureInPicture(new State(cached.pose(), slot, ticks, texSize, blit, null));
        return true;
    }

    /** The render state. */
    public record State(CompanionFishPose fish, int slot, float ticks, int texSize, Matrix3x2f pose, @Nullable ScreenRectangle scissorArea, @Nullable ScreenRectangle bounds) implements PictureInPictureRenderState {

        State(final CompanionFishPose fish, final int slot, final float ticks, final int texSize, final Matrix3x2f pose, @Nullable final ScreenRectangle scissor) {
            this(fish, slot, ticks, texSize, pose, scissor, bounds(texSize, pose, scissor));
        }

        @Override
        public int x0() {
            return 0;
        }

        @Override
        public int y0() {
            return 0;
        }

        @Override
        public int x1() {
            return this.texSize;
        }

        @Override
        public int y1() {
            return this.texSize;
        }
        @Override
        public float scale() {
            // Fit the fish's length to FILL of the texture.
            return this.texSize * FILL / Math.max(0.05f, this.fish.length());
        }

        private static ScreenRectangle bounds(final int texSize, final Matrix3x2f pose, @Nullable final ScreenRectangle scissor) {
            final ScreenRectangle b = new ScreenRectangle(0, 0, texSize, texSize).transformMaxBounds(pose);
            // With a scissor, the bounds shrink to the part of the portrait inside it.
            return scissor != null ? scissor.intersection(b) : b;
        }

        @Nullable
        @Override
        public ScreenRectangle scissorArea() {
            return this.scissorArea;
        }

        @Nullable
        @Override
        public ScreenRectangle bounds() {
            return this.bounds;
        }
    }

    @Override
    public Class<State> getRenderStateClass() {
        return State.class;
    }
    /** Hands each state to the delegate for its slot. */
    @Override
    public void prepare(final State state, final GuiRenderState guiRenderState, final int guiScale) {
        // Each slot gets its own delegate and texture, so several portraits in one frame don't
        // overwrite one texture.
        DELEGATES.computeIfAbsent(state.slot(), s -> new Delegate(this.bufferSource)).prepare(state, guiRenderState, guiScale);
    }

    @Override
    protected void renderToTexture(final State state, final PoseStack poseStack) {
        draw(state, poseStack);
    }

    @Override
    protected float getTranslateY(final int height, final int guiScale) {
        return height / 2.0f;
    }

    @Override
    protected String getTextureLabel() {
        return "fishtastic_companion_portrait";
    }

    @Override
    public void close() {
        // Only the live instance releases the shared delegates; closing any other renderer leaves
        // them in place.
        if (instance == this) {
            DELEGATES.values().forEach(PictureInPictureRenderer::close);
            DELEGATES.clear();
            instance = null;
        }
        super.close();
    }

    private static void draw(final State state, final PoseStack poseStack) {
        // Flips the y and z axes so the model is drawn upright in the texture.
        poseStack.scale(1, -1, -1);
        final Minecraft mc = Minecraft.getInstance();
        mc.gameRenderer.getLighting().setupFor(Lighting.Entry.ITEMS_FLAT);
        // Undo the part of the idle bob that exceeds the portrait cap; see portraitBob().
        final float excess = state.fish().idleBob(state.ticks()) - portraitBob(state.fish(), state.ticks());
        if (excess != 0.0F) {
            // Shifts the model back by the excess so the net bob equals portraitBob().
            poseStack.translate(0.0F, -excess, 0.0F);
        }
        final FeatureRenderDispatcher dispatcher = mc.gameRenderer.getFeatureRenderDispatcher();
        state.fish().submit(poseStack, dispatcher.getSubmitNodeStorage(), FULL_BRIGHT, state.ticks(), 0, 0, 0, false);
        dispatcher.renderAllFeatures();
    }

    /** The per-slot working renderer; always re-renders its texture. */
    private static final class Delegate extends PictureInPictureRenderer<State> {
        Delegate(final MultiBufferSource.BufferSource bufferSource) {
            super(bufferSource);
        }

        @Override
        public Class<State> getRenderStateClass() {
            return State.class;
        }

        @Override
        protected void renderToTexture(final State state, final PoseStack poseStack) {
            CompanionPortraitPip.draw(state, poseStack);
        }

        /** Never reuses the previous texture, since the fish animates every frame. */
        @Override
        protected boolean textureIsReadyToBlit(final State state) {
            return false;
        }

        @Override
        protected float getTranslateY(final int height, final int guiScale) {
            return height / 2.0f;
        }

        @Override
        protected String getTextureLabel() {
            return "fishtastic_companion_portrait";
        }
    }
}
