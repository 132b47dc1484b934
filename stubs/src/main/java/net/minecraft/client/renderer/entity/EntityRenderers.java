// Stand-in for Minecraft's EntityRenderers (renderer registrations by entity type; Minecraft not available here).
// Stand-in only: renderers are created once per type on first draw; standInDraw renders an entity and returns what
// the renderers recorded (stand-in renderers add lines to `drawn`).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new HashMap<>();
    public static final List<String> drawn = new ArrayList<>();

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
        // A new provider takes effect on the next draw; vanilla applies providers only when
        // renderers are rebuilt on resource reload.
        RENDERERS.remove(type);
    }

    public static void standInReset() { PROVIDERS.clear(); RENDERERS.clear(); drawn.clear(); }

    /** Renders the entity with its registered renderer; null when none is registered for its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<String> standInDraw(Entity entity) {
        EntityRendererProvider provider = PROVIDERS.get(entity.getType());
        if (provider == null) return null;
        EntityRenderer renderer = RENDERERS.computeIfAbsent(entity.getType(), t -> provider.create(new EntityRendererProvider.Context()));
        drawn.clear();
        PoseStack pose = new PoseStack();
        renderer.m_7392_(entity, entity.m_146908_(), 0.0F, pose, new MultiBufferSource() {}, 0xF000F0);
        if (pose.standInDepth() != 0) drawn.add("pose stack left unbalanced: " + pose.standInDepth());
        List<String> out = new ArrayList<>(drawn);
        drawn.clear();
        return out;
    }
}
