// Stand-in for Minecraft's ClientLevel (the client's copy of the world; Minecraft not available here); only what the mod
// calls plus mirror(), the stand-in's version of vanilla's entity sync: after each server tick the host mirrors the
// server level's entities into separate client copies (same ids and UUIDs; made by the type factory, the local
// player as LocalPlayer, other players as RemotePlayer), copying what vanilla syncs: position, rotation, custom name,
// health and max health, baby, equipment, sleeping and bed direction, sprinting, time, the local player's inventory,
// and the players' DMZ stats (DragonMineZ syncs them). Never persistent data: the mod syncs that itself. A new copy
// joins like vanilla's: EntityJoinLevelEvent on the client level (canceled → not added).
package net.minecraft.client.multiplayer;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.character.Character;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ClientLevel extends Level {
    public ClientLevel() { super(true); }

    public void mirror(ServerLevel server, ServerPlayer localPlayer) {
        gameTime = server.m_46467_();
        dayTime = server.m_46468_();
        Set<Integer> alive = new HashSet<>();
        for (Entity s : server.m_8583_()) {
            alive.add(s.m_19879_());
            Entity c = m_6815_(s.m_19879_());
            if (c == null) {
                c = s == localPlayer ? new LocalPlayer(this, localPlayer.m_36316_())
                        : s instanceof Player p ? new RemotePlayer(this, p.m_36316_()) : s.getType().m_20615_(this);
                c.m_20234_(s.m_19879_());
                c.m_20084_(s.m_20148_());
                copy(s, c);
                // A canceled copy is tried again, with a new join event, on every later mirror;
                // vanilla adds a copy only when a spawn packet arrives.
                if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(c, this))) continue;
                standInAdd(c);
                if (c instanceof LocalPlayer lp) Minecraft.m_91087_().f_91074_ = lp;
            } else {
                // Rises once per mirror call; vanilla's client raises it each time it ticks the
                // entity.
                c.f_19797_++;
                copy(s, c);
            }
        }
        for (Entity c : standInEntities()) if (!alive.contains(c.m_19879_())) c.m_146870_();
    }

    private static void copy(Entity s, Entity c) {
        c.m_146922_(s.m_146908_());
        c.m_146926_(s.m_146909_());
        c.m_6593_(s.m_7770_());
        c.m_20340_(s.m_20151_());
        c.m_6858_(s.m_20142_());
        if (s instanceof LivingEntity sl && c instanceof LivingEntity cl) {
            cl.m_21051_(Attributes.f_22276_).m_22100_(sl.m_21051_(Attributes.f_22276_).m_22115_());
            cl.m_21153_(sl.m_21223_());
            if (cl instanceof Mob m) m.m_6863_(sl.m_6162_());
            for (EquipmentSlot slot : EquipmentSlot.values()) cl.m_8061_(slot, sl.m_6844_(slot).m_41777_());
            if (!sl.m_5803_()) cl.m_5796_();
            else if (!cl.m_5803_()) cl.m_5802_(sl.m_20183_());
            cl.bedDirection = sl.bedDirection;
        }
        c.m_6034_(s.m_20185_(), s.m_20186_(), s.m_20189_());
        if (s instanceof Player sp && c instanceof Player cp) {
            if (cp instanceof LocalPlayer)
                for (int i = 0; i < sp.m_150109_().m_6643_(); i++) cp.m_150109_().m_6836_(i, sp.m_150109_().m_8020_(i).m_41777_());
            sp.getCapability(StatsCapability.INSTANCE).ifPresent(stats -> {
                Character ch = new Character();
                ch.copyFrom(stats.getCharacter());
                StatsData copy = new StatsData(ch);
                copy.getResources().setTrainingPoints(stats.getResources().getTrainingPoints());
                cp.attachCapability(StatsCapability.INSTANCE, copy);
            });
        }
    }
}
