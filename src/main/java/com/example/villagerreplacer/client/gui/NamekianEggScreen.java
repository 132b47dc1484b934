/*
 * Lets the player design a Namekian child's look on the client and send it to the server as an egg
 * request. Init seeds body, eyes, nose and mouth from the race's male defaults and loads head
 * options from the race config. It builds cycling buttons and hex colour fields; each button press
 * steps one value and then refresh relabels every button. CREATE EGG copies the chosen values onto
 * a fresh default character and falls back to fixed or derived colours for any field that isn't a
 * full six-digit hex. It then sanitizes the character, sends it with the typed name and closes.
 */
package com.example.villagerreplacer.client.gui;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.RaceCharacterConfig;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.CreateNamekianEggPacket;
import com.example.villagerreplacer.network.NetworkHandler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class NamekianEggScreen extends Screen {
    /**
     * Face part indexes, each wrapping at a fixed count in its button handler; headIndex indexes
     * into heads.
     */
    private int bodyType, eyes, nose, mouth, headIndex;
    /**
     * Starts as one blank entry so headIndex 0 is always valid and shows as "Default" when the
     * config gives no head bones.
     */
    private String[] heads = {""};
    private EditBox name, bodyColor, bodyColor2, bodyColor3, eyeColor;
    private Button bodyButton, eyesButton, noseButton, mouthButton, headButton;
    public NamekianEggScreen(){super(Component.m_237113_("Namekian Egg Creation"));}

    @Override protected void m_7856_(){
        com.dragonminez.common.stats.character.Character defaults = VillagerCharacterData.createForRace("namekian", "male");
        // A resize runs this again; the design so far is kept, so defaults apply on the first run only.
        if (name == null) { bodyType = defaults.getBodyType(); eyes = defaults.getEyesType(); nose = defaults.getNoseType(); mouth = defaults.getMouthType(); }
        RaceCharacterConfig config = ConfigManager.getRaceCharacter("namekian");
        // The head list is replaced only when the config yields a non-empty array.
        if (config != null && config.getHeadBones() != null && config.getHeadBones().length > 0) heads = config.getHeadBones();
        // The top is clamped to at least 38 so the fields stay below the titles on short windows,
        // e.g. a height of 240 gives 240/2-105 = 15, raised to 38.
        int x = f_96543_ / 2 - 180, y = Math.max(38, f_96544_ / 2 - 105);
        // On a rebuild the old box's text moves into the new box; only the first run uses the
        // fixed default name.
        name = box(x, y, 170, "Child name", name == null ? "Namekian Child" : name.m_94155_());
        // Values wrap around, e.g. body 2 becomes (2+1)%3 = 0.
        bodyButton = button(x, y + 26, "Body: " + bodyType, b -> { bodyType = (bodyType + 1) % 3; refresh(); });
        eyesButton = button(x, y + 50, "Eyes: " + eyes, b -> { eyes = (eyes + 1) % 5; refresh(); });
        noseButton = button(x, y + 74, "Nose: " + nose, b -> { nose = (nose + 1) % 2; refresh(); });
        mouthButton = button(x, y + 98, "Mouth: " + mouth, b -> { mouth = (mouth + 1) % 2; refresh(); });
        headButton = button(x, y + 122, "Head detail: " + pretty(heads[headIndex]), b -> { headIndex = (headIndex + 1) % heads.length; refresh(); });
        int rx = f_96543_ / 2 + 10;
        // Each colour field also keeps its typed text across a rebuild and otherwise starts from
        // the race default.
        bodyColor = colorBox(rx, y, "Main green", bodyColor == null ? defaults.getBodyColor() : bodyColor.m_94155_());
        bodyColor2 = colorBox(rx, y + 26, "Secondary", bodyColor2 == null ? defaults.getBodyColor2() : bodyColor2.m_94155_());
        bodyColor3 = colorBox(rx, y + 52, "Accent", bodyColor3 == null ? defaults.getBodyColor3() : bodyColor3.m_94155_());
        eyeColor = colorBox(rx, y + 78, "Eyes", eyeColor == null ? defaults.getEye1Color() : eyeColor.m_94155_());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("CREATE EGG"), b -> createEgg())
                .bounds(f_96543_ / 2 - 125, y + 164, 120, 20).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("CANCEL"), b -> m_7379_())
                .bounds(f_96543_ / 2 + 5, y + 164, 120, 20).build());
    }

    private EditBox box(int x, int y, int w, String hint, String value){
        // Every text field on this screen is capped at 32 characters.
        EditBox box = new EditBox(this.f_96547_, x, y, w, 20, Component.m_237113_(hint)); box.m_94199_(32); box.m_94144_(value); return m_142416_(box);
    }
    private EditBox colorBox(int x, int y, String hint, String value){
        // The filter admits partial input, such as "" or "#7", so typing isn't blocked; color()
        // later rejects anything short of six digits.
        EditBox box = box(x, y, 170, hint, value); box.m_94153_(s -> s.matches("#?[0-9a-fA-F]{0,6}")); return box;
    }
    private Button button(int x, int y, String label, Button.OnPress press){
        return m_142416_(NpcGuiTheme.builder(Component.m_237113_(label), press).bounds(x, y, 170, 20).build());
    }
    /**
     * Every label is rewritten, because each handler changes only its own value.
     */
    private void refresh(){
        bodyButton.m_93666_(Component.m_237113_("Body: " + bodyType)); eyesButton.m_93666_(Component.m_237113_("Eyes: " + eyes));
        noseButton.m_93666_(Component.m_237113_("Nose: " + nose)); mouthButton.m_93666_(Component.m_237113_("Mouth: " + mouth));
        headButton.m_93666_(Component.m_237113_("Head detail: " + pretty(heads[headIndex])));
    }
    private void createEgg(){
        com.dragonminez.common.stats.character.Character child = VillagerCharacterData.createForRace("namekian", "male");
        // The chosen head entry may be the blank string, which is passed through unchanged.
        child.setBodyType(bodyType); child.setEyesType(eyes); child.setNoseType(nose); child.setMouthType(mouth); child.setActiveHeadBone(heads[headIndex]);
        // Main colour is set first because secondary and accent fall back to it, e.g. an invalid
        // secondary becomes a copy of the main green.
        child.setBodyColor(color(bodyColor.m_94155_(), "#72C96B")); child.setBodyColor2(color(bodyColor2.m_94155_(), child.getBodyColor()));
        child.setBodyColor3(color(bodyColor3.m_94155_(), child.getBodyColor())); child.setEye1Color(color(eyeColor.m_94155_(), "#222629"));
        // Both eyes get the same colour.
        child.setEye2Color(child.getEye1Color()); VillagerCharacterData.sanitize(child);
        NetworkHandler.CHANNEL.sendToServer(new CreateNamekianEggPacket(name.m_94155_(), child.save())); m_7379_();
    }
    private static String color(String value, String fallback){
        // For example " 72c96b " trims to "72c96b", gains "#", matches and returns "#72C96B"; "7"
        // becomes "#7" and returns the fallback.
        String clean = value == null ? "" : value.trim(); if (!clean.startsWith("#")) clean = "#" + clean;
        return clean.matches("#[0-9a-fA-F]{6}") ? clean.toUpperCase() : fallback;
    }
    /**
     * Blank or null shows as "Default"; underscores become spaces for display.
     */
    private static String pretty(String value){return value == null || value.isBlank() ? "Default" : value.replace('_', ' ');}

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick){
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        // Panel top is clamped at 24 so the titles stay on screen when the window is short.
        int py = Math.max(24, f_96544_ / 2 - 130);
        NpcGuiTheme.section(g, f_96543_ / 2 - 205, py, 410, 240, 0xFF8CFFEC);
        g.m_280137_(f_96547_, "NAMEKIAN EGG CREATION", f_96543_ / 2, py + 12, 0xFFE8FFFF);
        g.m_280137_(f_96547_, "Design the child, then create its egg beneath you.", f_96543_ / 2, py + 25, 0xFF9BD9D2);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override public boolean m_7043_(){return false;}
}
