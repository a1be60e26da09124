package grill24.fishtastic.forge.mixin;

import grill24.fishtastic.client.renderer.FishtasticItemRenderers;
import grill24.fishtastic.forge.FishtasticForgeItemRenderer;

import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Injects custom item render-properties onto items that need
 * the fishtastic item renderer.
 *
 * Returns FishtasticForgeItemRenderer.EXTENSIONS for such items when no
 * render properties are set yet.
 */
@Mixin(Item.class)
public abstract class ItemRenderPropertiesMixin {
	/**
	 * remap is off because this method name is not remapped by the game mappings.
	 */
	@Inject(
		method = "getRenderPropertiesInternal",
		at = @At("RETURN"),
		cancellable = true,
		remap = false
	)
	private void fishtastic$customRenderer(CallbackInfoReturnable<Object> cir) {
		// Injecting at RETURN lets the original lookup run first, so a non-null result always
		// wins.
		if (cir.getReturnValue() != null)
			return; // don't override something already registered

		// The double cast is needed because the mixin class is not a subtype of Item at compile
		// time; at runtime this instance is the Item being queried.
		Item self = (Item) (Object) this;
		if (FishtasticItemRenderers.isCustomRendererItem(self)) {
			cir.setReturnValue(FishtasticForgeItemRenderer.EXTENSIONS);
		}
	}
}
