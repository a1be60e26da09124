// Stand-in for Minecraft's Camera: where the view is and which way it looks (yaw and pitch in degrees).
package net.minecraft.client;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class Camera {
    private final Frustum frustum = new Frustum();
    private Vec3 position = Vec3.ZERO;
    private final Vector3f forward = new Vector3f(0, 0, 1);
    private final Vector3f up = new Vector3f(0, 1, 0);
    private final Vector3f left = new Vector3f(1, 0, 0);
    private final Quaternionf rotation = new Quaternionf();

    public Camera() {
        setRotation(0, 0);
    }

    public Vec3 position() {
        return position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    /** Turns the camera to this yaw and pitch. */
    public void setRotation(float yRot, float xRot) {
        Vec3 f = Vec3.directionFromRotation(xRot, yRot);
        Vec3 u = Vec3.directionFromRotation(xRot - 90, yRot);
        forward.set((float) f.x, (float) f.y, (float) f.z);
        up.set((float) u.x, (float) u.y, (float) u.z);
        up.cross(forward, left);
        // The view frame: x to the right, y up, z back toward the viewer.
        Matrix3f frame = new Matrix3f(new Vector3f(left).negate(), up, new Vector3f(forward).negate());
        rotation.setFromNormalized(frame);
    }

    public Vector3fc forwardVector() {
        return forward;
    }

    public Vector3fc upVector() {
        return up;
    }

    public Vector3fc leftVector() {
        return left;
    }

    /** Turns a flat quad that faces +z so that it faces the camera. */
    public Quaternionf rotation() {
        return rotation;
    }

    public Frustum getCullFrustum() {
        return frustum;
    }
}
