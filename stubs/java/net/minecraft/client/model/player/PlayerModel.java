// Stand-in for Minecraft's PlayerModel: the posed parts of a player's body.
package net.minecraft.client.model.player;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Only head and body, unlike Minecraft's full set of parts.
 */
public class PlayerModel {
    public final ModelPart head = new ModelPart();
    public final ModelPart body = new ModelPart();
}
