/*
 * Lists one villager's friendships from NpcFriendshipData, looked up by entity id each frame, with
 * a colour for each row set by its point total, inside a themed section. A single BACK button and
 * m_7379_ both return to the parent screen.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.data.NpcFriendshipData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerFriendsScreen extends Screen {
    private final Screen parent;
    private final int entityId;
    public VillagerFriendsScreen(Screen parent, int entityId) { super(Component.m_237113_("NPC Friends")); this.parent = parent; this.entityId = entityId; }

    @Override protected void m_7856_() {
        // The button goes through m_7379_, so BACK and that path return the same way.
        this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> m_7379_()).bounds(this.f_96543_/2-45, this.f_96544_-38, 90,20).build());
    }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        NpcGuiTheme.background(g,this.f_96543_,this.f_96544_); int w=Math.min(470,this.f_96543_-30); int x=(this.f_96543_-w)/2; NpcGuiTheme.section(g,x,20,w,this.f_96544_-70,0xFF55E9FF);
        Villager v=villager(); g.m_280137_(this.f_96547_,(v==null?"NPC":v.m_7755_().getString().toUpperCase())+" — FRIENDS",this.f_96543_/2,36,0xFFFFD24A);
        // A missing villager or an empty list shows the placeholder; rows are 18 apart and stop
        // once y passes 72 above the bottom, so later friends are cut off.
        int y=60; if(v==null||NpcFriendshipData.all(v).isEmpty()) g.m_280137_(this.f_96547_,"No friendships yet.",this.f_96543_/2,y,0xFF9BA7B7); else for(NpcFriendshipData.Friend f:NpcFriendshipData.all(v)){ if(y>this.f_96544_-72)break; g.m_280056_(this.f_96547_,f.name(),x+22,y,0xFFF1F4F8,false); g.m_280056_(this.f_96547_,f.status()+"  •  "+f.points()+" pts",x+w-180,y,statusColor(f.points()),false); y+=18; }
        super.m_88315_(g,mx,my,pt);
    }
    /**
     * Thresholds run from the top: 50 or more is pink, 25 to 49 violet, 10 to 24 cyan, and
     * anything lower grey; for example, 30 points gives violet.
     */
    private int statusColor(int points){ return points>=50?0xFFFF70D7:points>=25?0xFFB75CFF:points>=10?0xFF55E9FF:0xFF9BAEBD; }
    /**
     * Returns null when f_96541_ or its world is unset, or when the id is not a villager.
     */
    private Villager villager(){ if(this.f_96541_==null||this.f_96541_.f_91073_==null)return null; Entity e=this.f_96541_.f_91073_.m_6815_(entityId); return e instanceof Villager v?v:null; }
    @Override public void m_7379_(){ Minecraft.m_91087_().m_91152_(parent); }
    @Override public boolean m_7043_(){ return false; }
}
