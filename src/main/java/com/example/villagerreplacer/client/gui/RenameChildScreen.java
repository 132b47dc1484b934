/*
 * Renames one entity by id. Init fills a 32-character box with the entity's current name when it
 * can be found. SAVE NAME sends the id and the typed text to the server in a RenameChildPacket and
 * returns to the parent, and BACK or closing also returns to the parent. No ownership or content
 * check happens on this side; the text is sent as typed, blank included.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.RenameChildPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public final class RenameChildScreen extends Screen{
    private final Screen parent;
    private final int entityId;
    private EditBox name;

    public RenameChildScreen(Screen parent, int entityId){
        super(Component.m_237113_("Name Child"));
        this.parent=parent;
        this.entityId=entityId;
    }

    @Override protected void m_7856_(){
        int x=f_96543_/2-110;
        int y=f_96544_/2-20;
        name=new EditBox(this.f_96547_,x,y,220,20,Component.m_237113_("Child name"));
        name.m_94199_(32);
        // If the level or the entity is missing, the box simply starts empty.
        if (f_96541_ != null && f_96541_.f_91073_ != null) {
            Entity child=f_96541_.f_91073_.m_6815_(entityId);
            if(child!=null) name.m_94144_(child.m_7755_().getString());
        }
        m_142416_(name);
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("SAVE NAME"),b->save())
                .bounds(x,y+30,105,20).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"),b->m_7379_())
                .bounds(x+115,y+30,105,20).build());
        // Focus goes to the box so the player can type straight away.
        m_264313_(name);
    }

    private void save(){
        // The name is sent untrimmed, and the screen leaves without waiting for any reply.
        NetworkHandler.CHANNEL.sendToServer(new RenameChildPacket(entityId,name.m_94155_()));
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override public void m_88315_(GuiGraphics g,int mouseX,int mouseY,float partialTick){
        NpcGuiTheme.background(g,f_96543_,f_96544_);
        g.m_280137_(f_96547_,"NAME YOUR CHILD",f_96543_/2,f_96544_/2-48,0xFFFFD24A);
        g.m_280137_(f_96547_,"Only the father who created the egg can save this name.",f_96543_/2,f_96544_/2-35,0xFF9BA7B7);
        super.m_88315_(g,mouseX,mouseY,partialTick);
    }

    @Override public void m_7379_(){Minecraft.m_91087_().m_91152_(parent);}
    @Override public boolean m_7043_(){return false;}
}
