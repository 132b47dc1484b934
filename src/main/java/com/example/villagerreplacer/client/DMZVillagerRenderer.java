/*
 * Draws each Villager with a DMZPlayerRenderer instead of a villager model, through one
 * ChildRaceAvatar per entity id kept in a map that the renderer owns. Each render call binds the
 * villager to its avatar and picks a pose: laid flat when m_5803_ holds, half scale when m_6162_
 * holds, otherwise untouched. It then draws and unbinds the avatar. Every 200th render call across
 * all villagers drops avatars whose ids the client level no longer resolves.
 */
package com.example.villagerreplacer.client;

import com.dragonminez.client.model.DMZPlayerModel;
import com.dragonminez.client.render.DMZPlayerRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

public final class DMZVillagerRenderer extends EntityRenderer<Villager> {
   private final DMZPlayerRenderer<ChildRaceAvatar> dmzRenderer;
   /**
    * Avatars are keyed by m_19879_, and an entry lives until the periodic sweep removes it.
    */
   private final Map<Integer, ChildRaceAvatar> avatars = new HashMap<>();
   /**
    * Counts render calls, not game ticks, and is shared by every villager this renderer draws.
    */
   private int cleanupTick = 0;

   @SuppressWarnings({"unchecked", "rawtypes"})
   public DMZVillagerRenderer(EntityRendererProvider.Context context) {
      super(context);
      this.f_114477_ = 0.35F;
      this.dmzRenderer = new DMZPlayerRenderer(context, new DMZPlayerModel("human", ""));
   }

   @Override
   public ResourceLocation m_5478_(Villager villager) {
      // Returns the same texture for every villager; the visible body comes from dmzRenderer.
      return ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/villager/villager.png");
   }

   @Override
   public void m_7392_(Villager villager, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
      ChildRaceAvatar avatar = this.avatars.computeIfAbsent(villager.m_19879_(), ignored -> new ChildRaceAvatar());
      // The binding is undone in finally, so the avatar never keeps a villager after this call,
      // even if drawing throws.
      avatar.setCurrentEntity(villager);

      try {
         if (villager.m_5803_()) {
            poseStack.m_85836_();

            Direction bedDirection = villager.m_21259_();
            if (bedDirection == null) {
               bedDirection = Direction.SOUTH;
            }

            // A small vertical bob with amplitude 0.009 and a period of 2π/0.12, about 52 ticks;
            // adding partialTick keeps it smooth between ticks.
            double breathing = Math.sin((villager.f_19797_ + partialTick) * 0.12D) * 0.009D;

            poseStack.m_85837_(0.0D, 0.62D + breathing, 0.0D);
            // The heading comes from 180 minus the direction's m_122435_, and a null direction has
            // already been replaced by SOUTH.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bedDirection.m_122435_()));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(-90.0F));
            poseStack.m_85837_(0.0D, -0.25D, 0.0D);

            // Scaling comes after the rotations and both lifts, so the body is halved in its lying
            // frame while the 0.62 and -0.25 offsets stay full size.
            if (villager.m_6162_()) {
               poseStack.m_85841_(0.5F, 0.5F, 0.5F);
            }

            this.dmzRenderer.render(avatar, entityYaw, partialTick, poseStack, buffer, packedLight);
            poseStack.m_85849_();
         } else if (villager.m_6162_()) {
            poseStack.m_85836_();
            poseStack.m_85841_(0.5F, 0.5F, 0.5F);
            this.dmzRenderer.render(avatar, entityYaw, partialTick, poseStack, buffer, packedLight);
            poseStack.m_85849_();
         } else {
            this.dmzRenderer.render(avatar, entityYaw, partialTick, poseStack, buffer, packedLight);
         }
      } finally {
         avatar.setCurrentEntity(null);
      }

      // The sweep runs only in a ClientLevel; elsewhere the counter still resets and the map is
      // left alone.
      if (++this.cleanupTick >= 200) {
         this.cleanupTick = 0;
         if (villager.m_9236_() instanceof ClientLevel level) {
            Iterator<Map.Entry<Integer, ChildRaceAvatar>> it = this.avatars.entrySet().iterator();
            while (it.hasNext()) {
               Map.Entry<Integer, ChildRaceAvatar> entry = it.next();
               if (level.m_6815_(entry.getKey()) == null) {
                  it.remove();
               }
            }
         }
      }
   }
}
