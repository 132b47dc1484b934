// Stand-in for Mojang's PoseStack (matrix stack for rendering; Minecraft not available here); only what the mod calls.
// Keeps real JOML matrices so a stand-in renderer can report the pose (scale, lying) it was drawn with.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Matrix4f()); }

    public void m_85836_() { stack.push(new Matrix4f(stack.peek())); }
    /**
     * Throws before the base pose is removed; vanilla's pop removes it and fails only on a later
     * use.
     */
    public void m_85849_() { if (stack.size() == 1) throw new IllegalStateException("pose stack underflow"); stack.pop(); }
    public void m_85837_(double x, double y, double z) { stack.peek().translate((float) x, (float) y, (float) z); }
    public void m_85841_(float x, float y, float z) { stack.peek().scale(x, y, z); }
    public void m_252781_(Quaternionf q) { stack.peek().rotate(q); }

    public Matrix4f standInPose() { return new Matrix4f(stack.peek()); }
    /** Stand-in only: pushes not yet popped. */
    public int standInDepth() { return stack.size() - 1; }
}
