// Stand-in for Minecraft's MultiBufferSource (render buffers; Minecraft not available here): nothing is drawn, so it holds nothing.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
