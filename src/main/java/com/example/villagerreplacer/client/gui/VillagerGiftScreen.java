/*
 * Shows the player's 36 inventory slots as a 4 by 9 grid and, on a click inside a cell, sends a
 * GIFT relationship action carrying that slot index, then returns to the parent screen. The render
 * and click handlers compute the same grid origin and 36-pixel pitch separately, so the two must
 * change together.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.RelationshipActionPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class VillagerGiftScreen extends Screen {
    private final Screen parent; private final int entityId;
    public VillagerGiftScreen(Screen parent,int entityId){ super(Component.m_237113_("Choose a gift")); this.parent=parent; this.entityId=entityId; }
    /**
     * BACK is placed from the screen centre, at the grid panel's lower right.
     */
    @Override protected void m_7856_(){ this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"),b->Minecraft.m_91087_().m_91152_(parent)).bounds(this.f_96543_/2+96,this.f_96544_/2+82,70,18).build()); }
    // Rows 0-2 show the main inventory (slots 9-35), row 3 shows the hotbar (slots 0-8)
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float pt){ NpcGuiTheme.background(g,this.f_96543_,this.f_96544_); int x=this.f_96543_/2-162, y=this.f_96544_/2-75; g.m_280509_(x-10,y-32,x+334,y+110,0xE407111D); g.m_280637_(x-10,y-32,344,142,0xFF55E9FF); g.m_280137_(this.f_96547_,"SELECT ONE ITEM TO GIFT",this.f_96543_/2,y-23,0xFF77E9FF); if(this.f_96541_!=null&&this.f_96541_.f_91074_!=null) for(int row=0; row<4; row++) for(int col=0; col<9; col++){ int slot=row==3?col:9+row*9+col; int sx=x+col*36, sy=y+row*36; g.m_280509_(sx,sy,sx+30,sy+30,0xCC10263A); g.m_280637_(sx,sy,30,30,0xFF258BD2); ItemStack s=this.f_96541_.f_91074_.m_150109_().m_8020_(slot); if(!s.m_41619_()){ g.m_280480_(s,sx+7,sy+7); g.m_280370_(this.f_96547_,s,sx+7,sy+7); } }
        // Called after the grid so buttons draw on top.
        super.m_88315_(g,mx,my,pt);
    }
    /**
     * Each cell is 30 wide on a 36 pitch, so clicks in the 6-pixel gaps fall through; row 1, col 2
     * sends slot 20, and row 3, col 4 sends slot 4, and the screen closes without waiting for any
     * reply.
     */
    @Override public boolean m_6375_(double mx,double my,int button){ int x=this.f_96543_/2-162, y=this.f_96544_/2-75; for(int row=0; row<4; row++) for(int col=0; col<9; col++){ int sx=x+col*36, sy=y+row*36; if(mx>=sx&&mx<sx+30&&my>=sy&&my<sy+30){ int slot=row==3?col:9+row*9+col; NetworkHandler.CHANNEL.sendToServer(new RelationshipActionPacket(entityId,"GIFT",slot)); Minecraft.m_91087_().m_91152_(parent); return true; } }
        // Clicks outside every cell, such as on BACK, go to the superclass.
        return super.m_6375_(mx,my,button);
    }
    /**
     * Escaping the grid returns to the parent with nothing sent.
     */
    @Override public void m_7379_(){ Minecraft.m_91087_().m_91152_(parent); }
    @Override public boolean m_7043_(){ return false; }
}
