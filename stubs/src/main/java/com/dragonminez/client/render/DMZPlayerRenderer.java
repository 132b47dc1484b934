// Stand-in for DragonMineZ's DMZPlayerRenderer (draws a player as its DMZ character; DMZ not available here); only what the mod calls.
// Draws nothing: records one line per render (race, gender, colours, position, pose) into
// EntityRenderers.drawn so a run can print it.
package com.dragonminez.client.render;

import com.dragonminez.client.model.DMZPlayerModel;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.character.Character;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import org.joml.Vector3f;

public class DMZPlayerRenderer<T extends AbstractClientPlayer> {
    /**
     * Both arguments are ignored, whereas DragonMineZ's renderer keeps the model it is given and
     * draws with it.
     */
    public DMZPlayerRenderer(EntityRendererProvider.Context context, DMZPlayerModel model) {}

    public void render(T avatar, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        Character c = avatar.getCapability(StatsCapability.INSTANCE).map(StatsData::getCharacter).orElse(null);
        Vector3f up = pose.standInPose().transformDirection(new Vector3f(0, 1, 0));
        float scale = up.length();
        String where = String.format(Locale.ROOT, " at %.1f, %.1f, %.1f", avatar.m_20185_(), avatar.m_20186_(), avatar.m_20189_())
                + (Math.abs(scale - 1) > 0.01F ? String.format(Locale.ROOT, " scale %.2f", scale) : "")
                + (Math.abs(up.y) < 0.5F * scale ? " lying" : "");
        EntityRenderers.drawn.add("DMZ " + c.getRaceName() + " " + c.getGender() + " body " + c.getBodyType()
                + " " + c.getBodyColor() + "/" + c.getBodyColor2() + "/" + c.getBodyColor3()
                + " hair " + (c.getHairId() < 0 ? "none" : c.getHairId() + " " + c.getHairColor())
                + " eyes " + c.getEyesType() + " " + c.getEye1Color() + "/" + c.getEye2Color()
                + " nose " + c.getNoseType() + " mouth " + c.getMouthType()
                + (c.getRenderableHeadBone().isBlank() ? "" : " head " + c.getRenderableHeadBone())
                + (c.isHasSaiyanTail() ? " tail" : "") + where);
    }
}
