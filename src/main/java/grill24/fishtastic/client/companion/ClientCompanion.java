/*
 * Keeps one owner's party members by party slot. `sync` rebuilds a slot's agent and render only
 * when its stack changes. `tick` samples the ambient surroundings once at the owner's eye,
 * advances each agent from the owner's position, eye and yaw, passes the agent's state to its
 * render, and sends its emotes to the particle emitter. Free-swimming members are drawn by
 * `submitWorld`; perched ones are skipped there and drawn through `submitPerched` instead. A
 * single `tailPhase`, advanced each tick, drives every member's tail animation.
 */
package grill24.fishtastic.client.companion;

import com.mojang.blaze3d.vertex.PoseStack;

import grill24.fishsim.companion.Ambient;
import grill24.fishsim.companion.CompanionAgent;
import grill24.fishsim.companion.CompanionTunables;
import grill24.fishsim.companion.Habitat;
import grill24.fishsim.companion.PerchBody;
import grill24.fishsim.companion.Temperament;
import grill24.fishsim.companion.Vec;
import grill24.fishsim.core.Locomotion;
import grill24.fishtastic.client.renderer.CompanionRender;
import grill24.fishtastic.client.renderer.FishVisuals;
import grill24.fishtastic.companion.CompanionGroups;
import grill24.fishtastic.companion.CompanionParty;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** One owner's companions on this client: each party member simulated by its agent and drawn by its render. */
public final class ClientCompanion {
    /** One party member. */
    private record Member(ItemStack stack, CompanionAgent agent, CompanionRender render, Habitat habitat) {
    }

    /**
     * Indexed by party slot; an empty slot holds null.
     */
    private final Member[] members = new Member[CompanionParty.SIZE];
    private final CompanionParticles particles = new CompanionParticles();
    private final CompanionAmbient.Sampler sampler = new CompanionAmbient.Sampler();
    private final CompanionTunables tunables;
    private float tailPhase;

    ClientCompanion(CompanionTunables tunables) {
        this.tunables = tunables;
    }

    /** Takes the party as it now is: a slot whose fish changed gets a new agent and render. */
    void sync(CompanionParty party, ClientLevel level) {
        for (int slot = 0; slot < members.length; slot++) {
            ItemStack stack = party.get(slot);
            Member old = members[slot];
            if (stack.isEmpty()) {
                members[slot] = null;
            } else if (old == null || !ItemStack.isSameItemSameComponents(old.stack(), stack)) {
                CompanionRender render = new CompanionRender(stack, level);
                // The value `speciesId * 31 + slot` differs between slots holding the same
                // species. Species id 5 gives 155 in slot 0 and 156 in slot 1.
                CompanionAgent agent = new CompanionAgent(slot, render.locomotion(), render.length(),
                        FishVisuals.speciesId(stack) * 31L + slot, Temperament.BASELINE, tunables);
                // A copy is stored so the next `sync` compares against the stack as it was when
                // the member was built.
                members[slot] = new Member(stack.copy(), agent, render,
                        CompanionAmbient.habitatOf(CompanionGroups.profileOf(level.registryAccess(), stack)));
            }
        }
    }

    void tick(ClientLevel level, Player owner, CompanionAgent.Nearby nearby) {
        Vec3 eye = owner.getEyePosition();
        // Sampled once per tick at the owner's eye, and shared by all members.
        Ambient ambient = sampler.sample(level, eye);
        // Grows by 0.5 each tick, so all members' tails move in step.
        tailPhase += 0.5F;
        for (Member member : members) {
            if (member != null) {
                member.agent().tick(new Vec(owner.getX(), owner.getY(), owner.getZ()), new Vec(eye.x, eye.y, eye.z),
                        owner.getYRot(), ambient, member.habitat(), nearby);
                member.render().tick(member.agent());
                particles.emit(level, member.agent().emotes());
            }
        }
    }

    /** The agent of a slot, or null when the slot is empty. */
    CompanionAgent agent(int slot) {
        // Returns null both for an empty slot and for the caller to test before use; a scene
        // partner lookup relies on this.
        return members[slot] == null ? null : members[slot].agent();
    }

    /** The companions that are not perched, in the world. */
    void submitWorld(PoseStack poses, SubmitNodeCollector nodes, ClientLevel level, Vec3 cam, float gameTime) {
        for (int slot = 0; slot < members.length; slot++) {
            Member member = members[slot];
            // Perched members are skipped here because the player layer draws them through
            // `submitPerched`.
            if (member == null || member.agent().perched()) {
                continue;
            }
            CompanionAgent agent = member.agent();
            Vec pos = agent.position();
            Vec velocity = agent.velocity();
            // Pitch is taken from velocity. For velocity (1, 1, 0), `atan2(1, 1)` is 45°, and the
            // negation gives -45.
            float pitch = (float) -Math.toDegrees(Math.atan2(velocity.y(), Math.hypot(velocity.x(), velocity.z())));
            // Light is read at the block containing the fish, not at the owner.
            int light = LevelRenderer.getLightCoords(level, BlockPos.containing(pos.x(), pos.y(), pos.z()));
            member.render().submit(poses, nodes, cam, slot, pos, agent.yawDeg(), agent.yawDeg(), pitch, 0.0F, 1.0F,
                    tailPhase, (float) velocity.length() * 5.0F, 0.0F, 0.0F, false, gameTime, light, agent.onFloor(),
                    false);
        }
    }

    /**
     * Counts slots, including empty ones; callers use `drawsOnPerch` to skip the empties.
     */
    public int memberCount() {
        return members.length;
    }

    public boolean drawsOnPerch(int member) {
        return members[member] != null && members[member].agent().perched();
    }

    public PerchBody.Slot perchSlot(int member) {
        // This method, `perchFloorLift` and `submitPerched` read the member without a null check,
        // so they should be called only for a slot where `drawsOnPerch` returned true.
        return members[member].agent().perchSlot();
    }

    /** The lead's locomotion (the first filled slot's). */
    public Locomotion locomotion() {
        for (Member member : members) {
            if (member != null) {
                return member.render().locomotion();
            }
        }
        // With every slot empty, free swimming is reported.
        return Locomotion.FREE_SWIM;
    }

    /** How far sideways a perched fish sits from its shoulder's centre. */
    public float perchBaseX(int member) {
        return 0.0F;
    }

    public float perchFloorLift(int member) {
        return (float) members[member].render().floorPoseLift(1.0F);
    }

    /** Draws a perched fish in the perch's pose, turned by {@code yTurnDegrees}. */
    public boolean submitPerched(int member, PoseStack poses, SubmitNodeCollector nodes, int packedLight, float partialTick,
                                 float yTurnDegrees) {
        // The fish is drawn at the origin with a zero camera, so the pose the perch layer has
        // already set places it. `partialTick` goes in the position `submitWorld` uses for game
        // time.
        return members[member].render().submit(poses, nodes, Vec3.ZERO, member, new Vec(0.0, 0.0, 0.0), yTurnDegrees, yTurnDegrees,
                0.0F, 0.0F, 1.0F, tailPhase, 0.0F, 0.0F, 0.0F, true, partialTick, packedLight, true, false);
    }
}
