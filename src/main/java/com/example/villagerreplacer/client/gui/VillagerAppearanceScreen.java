/*
 * Edits a loaded villager's character appearance on the client: race, gender, body type, model
 * variant, hair, head detail, tail, face parts and six hex colors. Setup copies the villager's
 * current character into plain fields and text boxes, or uses a new human male character if the
 * entity is not loaded. Each cycle button changes one field and calls refreshButtons, which
 * relabels the widgets, reapplies the race hair rules and rebuilds the live preview. updatePreview
 * and save build the character the same way and register it as the preview; save also sends it
 * with the model variant to the server. Both exit paths clear the preview for this entity.
 */
package com.example.villagerreplacer.client.gui;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.RaceCharacterConfig;
import com.dragonminez.common.hair.HairManager;
import com.example.villagerreplacer.client.VillagerAppearancePreview;
import com.example.villagerreplacer.data.NpcRaceEquipmentRules;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.UpdateVillagerAppearancePacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerAppearanceScreen extends Screen {

    private final Screen parent;
    /**
     * Network id used to look the villager up again on every preview, save and render, so nothing
     * holds the entity between frames.
     */
    private final int entityId;

    /**
     * Starts as a one-element human list so races.get(raceIndex) works before setup replaces it
     * with the loaded races.
     */
    private List<String> races = List.of("human");
    private int raceIndex;
    private String gender;
    private int bodyType;
    private int eyes;
    private int nose;
    private int mouth;
    /**
     * Stays at zero or above while the race may use hair; applyRaceControls sets it to -1 when
     * hair is not allowed, and that value is saved.
     */
    private int hairId;
    private boolean tail;
    /**
     * Read from the villager's persistent "dmz_model" string and sent back under "NPCModel"; race
     * changes reset it to "default".
     */
    private String modelVariant;
    private String headBone;
    private EditBox bodyColor;
    private EditBox bodyColor2;
    private EditBox bodyColor3;
    private EditBox hairColor;
    private EditBox eyeColor;
    private EditBox eyeColor2;
    private Button raceButton;
    private Button genderButton;
    private Button bodyButton;
    private Button modelButton;
    private Button hairButton;
    private Button headButton;
    private Button tailButton;
    private Button eyesButton;
    private Button noseButton;
    private Button mouthButton;

    public VillagerAppearanceScreen(Screen parent, int entityId) {
        super(Component.m_237113_("NPC Appearance"));
        this.parent = parent;
        this.entityId = entityId;
    }

    @Override
    protected void m_7856_() {
        Villager villager = villager();
        // Fully qualified because java.lang.Character is already in scope and is used by pretty.
        com.dragonminez.common.stats.character.Character character = villager == null ? VillagerCharacterData.createForRace("human", "male") : VillagerCharacterData.get(villager);
        String currentRace = VillagerCharacterData.normalizeRace(character.getRaceName());
        this.races = VillagerCharacterData.loadedRaces();
        this.raceIndex = 0;
        // Picks the last matching race; if the current race is not among the loaded ones the index
        // stays 0.
        for (int i = 0; i < this.races.size(); i++) if (this.races.get(i).equals(currentRace)) this.raceIndex = i;
        this.gender = character.getGender();
        this.bodyType = character.getBodyType();
        this.eyes = character.getEyesType();
        this.nose = character.getNoseType();
        this.mouth = character.getMouthType();
        // A negative stored hair id is raised to 0 here; applyRaceControls lowers it to -1 again
        // if the race cannot use hair.
        this.hairId = Math.max(0, character.getHairId());
        this.tail = character.isHasSaiyanTail();
        this.modelVariant = villager == null ? "default" : modelVariant(villager);
        this.headBone = character.getRenderableHeadBone();

        // Centers a 500-pixel layout with an 18-pixel minimum margin, e.g. a width of 854 gives
        // left = 177 and right = 517.
        int left = Math.max(18, (this.f_96543_ - 500) / 2);
        int right = this.f_96543_ / 2 + 90;
        raceButton = button(left, 48, 150, 18, "Race: " + pretty(races.get(raceIndex)), b -> nextRace());
        genderButton = button(left, 70, 150, 18, "Gender: " + pretty(gender), b -> toggleGender());
        bodyButton = button(left, 90, 150, 18, "Body type: " + bodyType, b -> nextBodyType());
        modelButton = button(left, 111, 150, 18, "Model: " + pretty(modelVariant), b -> nextModel());
        hairButton = button(left, 132, 150, 18, "Hair preset: " + hairId, b -> nextHair());
        headButton = button(left, 153, 150, 18, "Head detail: " + pretty(headBone), b -> nextHeadBone());
        // Toggles the tail and relabels only its own button, so unlike the other buttons it does
        // not rebuild the preview right away; the per-frame updatePreview in the render method
        // picks the change up.
        tailButton = button(left, 174, 150, 18, "Tail: " + (tail ? "ON" : "OFF"), b -> { tail = !tail; tailButton.m_93666_(Component.m_237113_("Tail: " + (tail ? "ON" : "OFF"))); });

        eyesButton = button(right, 48, 150, 18, "Eyes: " + eyes, b -> nextEyes());
        noseButton = button(right, 70, 150, 18, "Nose: " + nose, b -> nextNose());
        mouthButton = button(right, 92, 150, 18, "Mouth: " + mouth, b -> nextMouth());
        bodyColor = colorBox(right, 111, "Body", character.getBodyColor());
        bodyColor2 = colorBox(right, 132, "Body 2", character.getBodyColor2());
        bodyColor3 = colorBox(right, 153, "Body 3", character.getBodyColor3());
        hairColor = colorBox(right, 174, "Hair color", character.getHairColor());
        eyeColor = colorBox(right, 195, "Eye color", character.getEye1Color());
        eyeColor2 = colorBox(right, 216, "Eye 2 color", character.getEye2Color());
        // Runs after both hairButton and hairColor exist, which its own null guard needs, and
        // before updatePreview so the first preview already uses the race hair rules.
        applyRaceControls();
        updatePreview();

        m_142416_(NpcGuiTheme.builder(Component.m_237113_("SAVE"), b -> save())
                .bounds(this.f_96543_ / 2 - 85, this.f_96544_ - 28, 80, 18).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> {
                    VillagerAppearancePreview.clear(entityId);
                    Minecraft.m_91087_().m_91152_(parent);
                })
                .bounds(this.f_96543_ / 2 + 5, this.f_96544_ - 28, 80, 18).build());
    }

    private Button button(int x, int y, int w, int h, String text, Button.OnPress press) {
        return m_142416_(NpcGuiTheme.builder(Component.m_237113_(text), press).bounds(x, y, w, h).build());
    }

    private EditBox colorBox(int x, int y, String label, String value) {
        EditBox box = new EditBox(this.f_96547_, x, y, 150, 18, Component.m_237113_(label));
        box.m_94144_(normalizeColor(value));
        // Accepts only an optional leading # followed by up to six hex digits, so partial values
        // can be typed; normalizeColor turns any incomplete value into white when it is read.
        box.m_94153_(s -> s.matches("#?[0-9a-fA-F]{0,6}"));
        return m_142416_(box);
    }

    /**
     * Switching race discards every current setting and the typed colors in favour of that race's
     * defaults, passing the current gender as a hint; the model variant goes back to "default".
     */
    private void nextRace() {
        raceIndex = (raceIndex + 1) % races.size();
        com.dragonminez.common.stats.character.Character fresh = VillagerCharacterData.createForRace(races.get(raceIndex), gender);
        gender = fresh.getGender(); bodyType = fresh.getBodyType(); eyes = fresh.getEyesType();
        nose = fresh.getNoseType(); mouth = fresh.getMouthType(); hairId = Math.max(0, fresh.getHairId()); tail = fresh.isHasSaiyanTail();
        headBone = fresh.getRenderableHeadBone();
        modelVariant = "default";
        copyColors(fresh);
        refreshButtons();
    }

    private void toggleGender() {
        RaceCharacterConfig config = ConfigManager.getRaceCharacter(races.get(raceIndex));
        // Races configured without gender keep their current one
        if (config != null && Boolean.FALSE.equals(config.getHasGender())) return;
        gender = "female".equals(gender) ? "male" : "female";
        refreshButtons();
    }

    /**
     * Human and Saiyan cycle 1, 2, 1 (for example 2 becomes 3, which is above max, so 1); any
     * other race cycles 0, 1, 2 (2 becomes 3 and 3 % 3 = 0).
     */
    private void nextBodyType() {
        int max = 2;
        bodyType++;
        if (VillagerCharacterData.normalizeRace(races.get(raceIndex)).equals("human")
                || VillagerCharacterData.normalizeRace(races.get(raceIndex)).equals("saiyan")) {
            if (bodyType < 1 || bodyType > max) bodyType = 1;
        } else {
            bodyType = bodyType % 3;
        }
        refreshButtons();
    }

    private void nextModel() {
        String race = VillagerCharacterData.normalizeRace(races.get(raceIndex));
        String[] options = switch (race) {
            case "bioandroid" -> new String[]{"default", "semi", "perfect", "ultra", "xeno"};
            case "frostdemon" -> new String[]{"default", "second", "third", "fifth", "metalcore"};
            case "majin" -> new String[]{"default", "slim"};
            default -> new String[]{"default", "slim"};
        };
        int i = 0;
        // If the current variant is not in this race's list, i stays 0 and the next pick is
        // options[1].
        for (int n = 0; n < options.length; n++) if (options[n].equals(modelVariant)) i = n;
        modelVariant = options[(i + 1) % options.length];
        refreshButtons();
    }

    /**
     * At least one preset is assumed so the modulo never divides by zero; with five presets, id 4
     * wraps to 0.
     */
    private void nextHair() { int count = Math.max(1, HairManager.getPresetCount()); hairId = (hairId + 1) % count; refreshButtons(); }
    private void nextHeadBone() {
        RaceCharacterConfig config = ConfigManager.getRaceCharacter(races.get(raceIndex));
        String[] bones = config == null ? new String[0] : config.getHeadBones();
        if (bones == null || bones.length == 0) { headBone = ""; refreshButtons(); return; }
        // Starting from -1 means a head bone missing from the list advances to bones[0].
        int i = -1;
        for (int n = 0; n < bones.length; n++) if (bones[n].equals(headBone)) i = n;
        headBone = bones[(i + 1) % bones.length];
        refreshButtons();
    }
    /**
     * Each face part wraps at a per-race count from the max methods below; changing race does not
     * clamp these, but nextRace replaces them with race defaults.
     */
    private void nextEyes() { eyes = (eyes + 1) % maxEyes(); refreshButtons(); }
    private void nextNose() { nose = (nose + 1) % maxNose(); refreshButtons(); }
    private void nextMouth() { mouth = (mouth + 1) % maxMouth(); refreshButtons(); }
    private int maxEyes() { return switch (VillagerCharacterData.normalizeRace(races.get(raceIndex))) { case "human", "saiyan" -> 13; case "namekian" -> 5; case "majin" -> 3; case "frostdemon" -> 7; default -> 3; }; }
    private int maxNose() { return switch (VillagerCharacterData.normalizeRace(races.get(raceIndex))) { case "human", "saiyan" -> 6; default -> 2; }; }
    private int maxMouth() { return switch (VillagerCharacterData.normalizeRace(races.get(raceIndex))) { case "human", "saiyan" -> 9; default -> 2; }; }

    private void copyColors(com.dragonminez.common.stats.character.Character c) {
        bodyColor.m_94144_(normalizeColor(c.getBodyColor())); bodyColor2.m_94144_(normalizeColor(c.getBodyColor2())); bodyColor3.m_94144_(normalizeColor(c.getBodyColor3()));
        hairColor.m_94144_(normalizeColor(c.getHairColor())); eyeColor.m_94144_(normalizeColor(c.getEye1Color())); eyeColor2.m_94144_(normalizeColor(c.getEye2Color()));
    }

    /**
     * applyRaceControls runs before the later labels and before updatePreview, so a gender or race
     * that forbids hair has hairId set to -1 before the preview is built.
     */
    private void refreshButtons() {
        raceButton.m_93666_(Component.m_237113_("Race: " + pretty(races.get(raceIndex)))); genderButton.m_93666_(Component.m_237113_("Gender: " + pretty(gender)));
        bodyButton.m_93666_(Component.m_237113_("Body type: " + bodyType)); modelButton.m_93666_(Component.m_237113_("Model: " + pretty(modelVariant)));
        applyRaceControls();
        headButton.m_93666_(Component.m_237113_("Head detail: " + pretty(headBone)));
        tailButton.m_93666_(Component.m_237113_("Tail: " + (tail ? "ON" : "OFF")));
        eyesButton.m_93666_(Component.m_237113_("Eyes: " + eyes)); noseButton.m_93666_(Component.m_237113_("Nose: " + nose));
        mouthButton.m_93666_(Component.m_237113_("Mouth: " + mouth));
        updatePreview();
    }

    private void applyRaceControls() {
        // During setup this is called by refreshButtons-free code paths before all widgets exist;
        // the guard skips the hair rules until both widgets are created.
        if (hairButton == null || hairColor == null) return;
        String race = VillagerCharacterData.normalizeRace(races.get(raceIndex));
        boolean allowed = NpcRaceEquipmentRules.canUseHair(race, gender);
        // Majin hair is always pink and its color cannot be edited
        boolean pinkMajinHair = allowed && "majin".equals(race);
        hairButton.f_93623_ = allowed;
        // Editing is disabled both through the active flag and the editable setter, so the box
        // neither reacts to clicks nor accepts typed text.
        hairColor.f_93623_ = allowed && !pinkMajinHair;
        hairColor.m_94186_(allowed && !pinkMajinHair);
        if (allowed && hairId < 0) hairId = 0;
        if (pinkMajinHair) hairColor.m_94144_("#FF69B4");
        // The label is chosen before hairId is forced to -1, so a forbidden race shows the
        // natural-head text instead of a preset number.
        hairButton.m_93666_(Component.m_237113_(allowed ? "Hair preset: " + hairId : "Hair: Natural head model"));
        if (!allowed) hairId = -1;
    }

    /**
     * Returns null if no client level is loaded, or if the id is absent or belongs to something
     * other than a Villager.
     */
    private Villager villager() { if (Minecraft.m_91087_().f_91073_ == null) return null; Entity e = Minecraft.m_91087_().f_91073_.m_6815_(entityId); return e instanceof Villager v ? v : null; }
    private String modelVariant(Villager v) { String s = v.getPersistentData().m_128461_("dmz_model"); return s == null || s.isBlank() ? "default" : s; }

    /**
     * If the villager is no longer available, the close method clears the preview and returns to
     * the parent instead of sending anything.
     */
    private void save() {
        Villager v = villager(); if (v == null) { m_7379_(); return; }
        com.dragonminez.common.stats.character.Character existing = VillagerCharacterData.get(v);
        com.dragonminez.common.stats.character.Character fresh;
        // Same race keeps a copy of the stored character so fields this screen does not edit
        // survive; a different race starts from that race's defaults. The copy leaves the
        // villager's stored character untouched.
        if (races.get(raceIndex).equals(VillagerCharacterData.normalizeRace(existing.getRaceName()))) { fresh = new com.dragonminez.common.stats.character.Character(); fresh.copyFrom(existing); }
        else fresh = VillagerCharacterData.createForRace(races.get(raceIndex), gender);
        fresh.setGender(gender); fresh.setRace(races.get(raceIndex)); fresh.setBodyType(bodyType);
        fresh.setEyesType(eyes); fresh.setNoseType(nose); fresh.setMouthType(mouth); fresh.setHairId(hairId); fresh.setHasSaiyanTail(tail);
        fresh.setActiveHeadBone(headBone == null ? "" : headBone);
        fresh.setBodyColor(normalizeColor(bodyColor.m_94155_())); fresh.setBodyColor2(normalizeColor(bodyColor2.m_94155_())); fresh.setBodyColor3(normalizeColor(bodyColor3.m_94155_()));
        fresh.setHairColor(normalizeColor(hairColor.m_94155_())); fresh.setEye1Color(normalizeColor(eyeColor.m_94155_())); fresh.setEye2Color(normalizeColor(eyeColor2.m_94155_()));
        // Sanitized before the tag is written, so the packet, the preview and the local character
        // agree on any corrected values.
        VillagerCharacterData.sanitize(fresh);
        CompoundTag tag = fresh.save(); tag.m_128359_("NPCModel", modelVariant);
        // The local preview is set before the packet is sent and before returning to the parent
        // screen.
        VillagerAppearancePreview.set(v, fresh, modelVariant);
        NetworkHandler.CHANNEL.sendToServer(new UpdateVillagerAppearancePacket(entityId, tag));
        Minecraft.m_91087_().m_91152_(parent);
    }

    /**
     * Mirrors save without sending anything; the bodyColor check skips calls made before the color
     * boxes exist.
     */
    private void updatePreview() {
        Villager v = villager(); if (v == null || bodyColor == null) return;
        com.dragonminez.common.stats.character.Character existing = VillagerCharacterData.get(v);
        com.dragonminez.common.stats.character.Character preview;
        if (races.get(raceIndex).equals(VillagerCharacterData.normalizeRace(existing.getRaceName()))) { preview = new com.dragonminez.common.stats.character.Character(); preview.copyFrom(existing); }
        else preview = VillagerCharacterData.createForRace(races.get(raceIndex), gender);
        preview.setGender(gender); preview.setRace(races.get(raceIndex)); preview.setBodyType(bodyType);
        preview.setEyesType(eyes); preview.setNoseType(nose); preview.setMouthType(mouth); preview.setHairId(hairId); preview.setHasSaiyanTail(tail);
        preview.setActiveHeadBone(headBone == null ? "" : headBone);
        preview.setBodyColor(normalizeColor(bodyColor.m_94155_())); preview.setBodyColor2(normalizeColor(bodyColor2.m_94155_())); preview.setBodyColor3(normalizeColor(bodyColor3.m_94155_()));
        preview.setHairColor(normalizeColor(hairColor.m_94155_())); preview.setEye1Color(normalizeColor(eyeColor.m_94155_())); preview.setEye2Color(normalizeColor(eyeColor2.m_94155_()));
        VillagerCharacterData.sanitize(preview); VillagerAppearancePreview.set(v, preview, modelVariant);
    }

    /**
     * Adds a missing # and upper-cases; anything not exactly seven characters becomes white, e.g.
     * "ff00aa" gives "#FF00AA" but "abc" becomes "#abc" and then "#FFFFFF".
     */
    private static String normalizeColor(String value) { if (value == null || value.isBlank()) return "#FFFFFF"; String v = value.startsWith("#") ? value : "#" + value; return v.length() == 7 ? v.toUpperCase() : "#FFFFFF"; }
    /**
     * Turns underscores into spaces and capitalizes the first letter, e.g. "metal_core" becomes
     * "Metal core"; null or blank shows "None".
     */
    private static String pretty(String value) { if (value == null || value.isBlank()) return "None"; String s = value.replace('_', ' '); return Character.toUpperCase(s.charAt(0)) + s.substring(1); }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (f_96541_ == null || f_96547_ == null) return;
        // Rebuilding the preview every frame also carries over text typed into the color boxes,
        // which have no change listener.
        updatePreview();
        VillagerAppearancePreview.clearIfRemoved();
        m_280273_(graphics);
        // The 520-pixel panel is centered with a 12-pixel margin and clipped to the right edge on
        // narrow screens.
        int left = Math.max(12, (this.f_96543_ - 520) / 2), top = 12;
        int right = Math.min(this.f_96543_ - 12, left + 520), bottom = this.f_96544_ - 12;
        NpcGuiTheme.background(graphics, this.f_96543_, this.f_96544_);
        NpcGuiTheme.panel(graphics, left, top, right - left, bottom - top);
        graphics.m_280509_(20, 20, this.f_96543_ - 20, 48, 0xD0181F2A);
        drawCloud(graphics, this.f_96543_ / 2, 27);
        graphics.m_280137_(f_96547_, "NPC CHARACTER", this.f_96543_ / 2, 25, 0xFFF5E7A0);
        graphics.m_280137_(f_96547_, "DMZ Appearance Workshop", this.f_96543_ / 2, 37, 0xFFB7C8FF);
        NpcGuiTheme.section(graphics, left + 8, 48, 172, this.f_96544_ - 94, 0xFF5E9EFF);
        NpcGuiTheme.section(graphics, right - 180, 48, 172, this.f_96544_ - 94, 0xFF7EDC8B);
        graphics.m_280488_(f_96547_, "BODY & RACE", left + 18, 54, 0xFFFFD24A);
        graphics.m_280488_(f_96547_, "FACE & COLORS", right - 170, 54, 0xFFFFD24A);

        Villager v = villager();
        // The preview turns toward the mouse by its offset from the preview's upper body.
        if (v != null) InventoryScreen.m_274545_(graphics, this.f_96543_ / 2, 185, 55, this.f_96543_ / 2 - mouseX, 185 - 50 - mouseY, v);
        graphics.m_280137_(f_96547_, "Live NPC preview", this.f_96543_ / 2, 194, 0xFF9BA7B7);
        graphics.m_280137_(f_96547_, "Changes belong to this villager only", this.f_96543_ / 2, 207, 0xFF9BA7B7);
        // Called last so the buttons and text boxes are drawn over the panels, title and preview.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Builds the title cloud from six overlapping filled rectangles around the center point, all
     * in one color.
     */
    private static void drawCloud(GuiGraphics g, int cx, int cy) {
        int c = 0xFFEAD36A; g.m_280509_(cx - 72, cy - 4, cx + 72, cy + 7, c); g.m_280509_(cx - 55, cy - 10, cx + 50, cy + 5, c);
        g.m_280509_(cx - 38, cy - 15, cx - 8, cy + 4, c); g.m_280509_(cx - 12, cy - 19, cx + 23, cy + 4, c); g.m_280509_(cx + 12, cy - 14, cx + 45, cy + 5, c); g.m_280509_(cx + 52, cy - 7, cx + 78, cy + 3, c);
    }

    /**
     * Clears this entity's preview before leaving, as the BACK button does, so unsaved changes
     * stop showing once the screen closes.
     */
    @Override public void m_7379_() { VillagerAppearancePreview.clear(entityId); Minecraft.m_91087_().m_91152_(parent); }
    @Override public boolean m_7043_() { return false; }
}
