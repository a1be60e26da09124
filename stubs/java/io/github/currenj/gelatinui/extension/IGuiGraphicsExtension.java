// Stand-in for Gelatin UI's IGuiGraphicsExtension: what Gelatin adds to the game's GUI graphics (submitting a picture-in-picture).
package io.github.currenj.gelatinui.extension;

import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public interface IGuiGraphicsExtension {
    void gelatinui$submitPictureInPicture(PictureInPictureRenderState state);
}
