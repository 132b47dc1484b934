/*
 * Tests the villager screens through ClientInput against Host. start() builds a fresh world with
 * player P and one villager two blocks east, and the helpers read drawn lines, persistent data and
 * the client copy of an entity. The appearance editor is checked as a live preview that reaches
 * the server only on SAVE, and only when the player is near enough and, for a fathered child, is
 * its father. The inventory screen is a live view that catches up within a second, with a clothing
 * editor that keeps to fitting dragonminez items and, for namekian children, to a namekian father.
 * The last test checks how villagers are drawn and that synced data replaces the preview once the
 * editor closes.
 */
package com.example.villagerreplacer;

import static com.example.villagerreplacer.data.VillagerCharacterData.*;
import static org.junit.jupiter.api.Assertions.*;
import static standin.ClientInput.*;

import com.dragonminez.common.stats.character.Character;
import com.example.villagerreplacer.data.*;
import com.example.villagerreplacer.network.*;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Host;

class ScreensTest {
    /**
     * Shared statics reset by start(); every test calls start() first, and the other helpers read
     * host.
     */
    static Host host;
    static ServerPlayer player;

    static Villager start(String race, String gender) {
        host = Host.start();
        player = host.spawnPlayer("P", 48, 64, 48);
        Villager v = spawn(50, race, gender, false);
        host.tick();
        return v;
    }

    static Villager spawn(double x, String race, String gender, boolean baby) {
        Villager v = baby ? host.spawnBaby(x, 64, 48) : host.spawnVillager(x, 64, 48);
        save(v, createForRace(race, gender));
        // reconcileConfiguredForms runs right after the character is saved, before any tick.
        VillagerTrainingData.reconcileConfiguredForms(v);
        return v;
    }

    static void send(Object m) { NetworkHandler.CHANNEL.sendToServer(m); }

    static Villager client(Villager v) { return (Villager) Minecraft.m_91087_().f_91073_.m_6815_(v.m_19879_()); }

    static String drawn(Villager v) {
        // Finds this entity's line in the drawWorld() output by its id tag; orElseThrow fails the
        // test when the entity is not drawn.
        return drawWorld().stream().filter(l -> l.contains(" #" + v.m_19879_() + ": ")).findFirst().orElseThrow();
    }

    static List<String> screen() { return drawScreen(); }

    static CompoundTag pd(Villager v) { return v.getPersistentData(); }

    /**
     * Joins the head, chest, legs and feet ids with bars, so all four empty reads as |||.
     */
    static String clothes(Villager v) { return pd(v).m_128461_("dmz_clothes_head") + "|" + pd(v).m_128461_("dmz_clothes_chest") + "|" + pd(v).m_128461_("dmz_clothes_legs") + "|" + pd(v).m_128461_("dmz_clothes_feet"); }

    static void openAppearance(Villager v) {
        host.rightClick(v);
        clickButton("BIO");
        clickButton("APPEARANCE");
    }

    /**
     * typeInto with an empty string focuses that box; clearBox then removes what it held before
     * the new text is typed.
     */
    static void retype(int box, String text) {
        typeInto(box, "");
        clearBox();
        type(text);
    }

    @Test
    void menuOpensEachVillagerScreen() {
        Villager v = start("human", "male");
        // Right-clicking is expected to return false while still opening the villager menu.
        assertFalse(host.rightClick(v));
        assertEquals(List.of("== Villager ==", v.m_7755_().getString()), screen().subList(0, 2));
        for (String[] b : new String[][]{{"BIO", "NPC Biography"}, {"INVENTORY", "NPC Inventory"}, {"TALK", "Talk"}, {"CHAT", "NPC Conversation"}}) {
            host.rightClick(v);
            clickButton(b[0]);
            assertEquals("== " + b[1] + " ==", screen().get(0));
        }
    }

    @Test
    void appearanceEditedLiveThenSaved() {
        Villager v = start("human", "male");
        openAppearance(v);
        // With the mouse at 213,135 the preview faces straight ahead; 40 pixels to the right turns
        // it to -31.
        moveMouse(213, 135);
        assertTrue(screen().contains("entity " + v.m_7755_().getString() + " turned 0 tilted 0"), "faces the mouse on its head");
        moveMouse(253, 135);
        assertTrue(screen().contains("entity " + v.m_7755_().getString() + " turned -31 tilted 0"));
        // Each click moves a control to its next value, for example Human to saiyan, body type 1
        // to 2 and Tail ON to off; clickButton must return true for every label.
        for (String b : List.of("Race: Human", "Gender: Male", "Body type: 1", "Model: Default", "Hair preset: 0", "Head detail: None",
                "Tail: ON", "Eyes: 0", "Nose: 0", "Mouth: 0")) assertTrue(clickButton(b), b);
        // Box 0 holds the body colour, and 123456 becomes #123456.
        retype(0, "123456");
        screen();
        String look = "DMZ saiyan female body 2 #123456/#E8BE94/#E8BE94 hair 1 #101010 eyes 1 #101010/#101010 nose 1 mouth 1";
        // The drawn preview already shows the new look while the server still holds human.
        assertTrue(drawn(v).contains(look));
        assertEquals("human", displayRace(v));
        clickButton("SAVE");
        assertEquals("== NPC Biography ==", screen().get(0));
        host.tick();
        Character c = get(v);
        // After SAVE and a tick, the server has every edited value, including the tail turned off.
        assertEquals(List.of("saiyan", "female", 2, "#123456", 1, 1, false), List.of(c.getRaceName(), c.getGender(), c.getBodyType(), c.getBodyColor(), c.getHairId(), c.getEyesType(), c.isHasSaiyanTail()));
        // Model Default, clicked once, is stored as slim.
        assertEquals("slim", pd(v).m_128461_("dmz_model"));
        host.tick();
        assertTrue(drawn(v).contains(look));

        clickButton("APPEARANCE");
        clickButton("Gender: Female");
        // A later change shows in the preview at once, but BACK drops it and the drawing returns
        // to the saved look.
        assertTrue(drawn(v).contains("DMZ saiyan male"), drawn(v));
        clickButton("BACK");
        host.tick();
        assertTrue(drawn(v).contains(look));
        assertEquals("female", get(v).getGender());
    }

    @Test
    void appearanceControlsKeepToTheRace() {
        Villager v = start("namekian", "male");
        openAppearance(v);
        // Namekians get no hair control, so that click fails.
        assertFalse(clickButton("Hair: Natural head model"));
        // Gender stays Male after a click, and Antennae moves on to Antennae long.
        clickButton("Gender: Male");
        clickButton("Head detail: Antennae");
        // Five clicks bring the eyes back round to 0.
        for (int i = 0; i < 5; i++) clickButton("Eyes: " + i);
        assertTrue(screen().containsAll(List.of("[Gender: Male]", "[Head detail: Antennae long]", "[Eyes: 0]")));
        // #12 is not a full colour, and the body is expected to stay #FFFFFF.
        retype(0, "#12");
        clickButton("SAVE");
        host.tick();
        Character c = get(v);
        // Hair id -1 is expected for a namekian.
        assertEquals(List.of("male", -1, "antennae_long", "#FFFFFF"), List.of(c.getGender(), c.getHairId(), c.getRenderableHeadBone(), c.getBodyColor()));
    }

    @Test
    void appearanceSaveRefusedFromAfarOrNotTheFather() {
        Villager v = start("human", "male");
        pd(v).m_128362_("dmz_father_uuid", UUID.randomUUID());
        // In the first pass the player stands beside the villager but is not its father; in the
        // second the tag is gone and the player is at x = 41, nine blocks from the villager.
        for (int x : new int[] {48, 41}) {
            openAppearance(v);
            clickButton("Race: Human");
            player.m_6034_(x, 64, 48);
            clickButton("SAVE");
            // SAVE shows the saiyan preview at once in both passes; after a tick, the server's
            // human race wins.
            assertTrue(drawn(v).contains("DMZ saiyan"), drawn(v));
            host.tick();
            assertEquals("human", displayRace(v));
            assertTrue(drawn(v).contains("DMZ human"), drawn(v));
            pd(v).m_128473_("dmz_father_uuid");
        }
        // Only the father refusal sends a message; the distant save is dropped silently.
        assertEquals(List.of("[overlay] Only this child's father can change their appearance."), Host.received(player));
    }

    @Test
    void inventoryIsLiveAndClothingSaved() {
        Villager v = start("human", "male");
        host.rightClick(v);
        clickButton("INVENTORY");
        host.tick();
        v.m_35311_().m_19173_(new ItemStack(Items.f_42415_, 3));
        // One tick is not enough for the new items to show; within a second the screen has caught
        // up.
        host.tick();
        assertFalse(screen().contains("Storage: 3 items"));
        host.tickSeconds(1);
        assertTrue(screen().containsAll(List.of("item Diamond x3", "Storage: 3 items", "Read-only live inventory")));
        clickButton("CLOTHING");
        // Box 1 is the chest and box 2 the legs, which is cleared.
        retype(1, "dragonminez:capsule_corp_armor_chestplate");
        retype(2, "");
        clickButton("SAVE");
        assertEquals("== NPC Inventory ==", screen().get(0));
        host.tick();
        // Head and legs are empty and the chest is set; feet are not checked.
        assertTrue(clothes(v).startsWith("|dragonminez:capsule_corp_armor_chestplate||"), clothes(v));
        host.tick();
        // The saved chest piece is then listed as an item.
        assertTrue(screen().contains("item Capsule Corp Armor Chestplate x1"));
    }

    @Test
    void clothingOnlyFittingDmzItemsFromTheGuardian() {
        Villager v = start("human", "male");
        int id = v.m_19879_();
        // A wrong slot, a non-dragonminez item and an unknown id are each dropped; only the boots
        // in the feet slot stay.
        send(new UpdateVillagerClothingPacket(id, "dragonminez:fighter_armor_boots", "minecraft:diamond",
                "dragonminez:nope", "dragonminez:majin_buu_armor_boots"));
        host.tick();
        assertEquals("|||dragonminez:majin_buu_armor_boots", clothes(v));
        String chest = "dragonminez:fighter_armor_chestplate";
        // After the villager turns bioandroid the chest is refused, and the empty feet slot in the
        // update replaces the earlier boots.
        save(v, createForRace("bioandroid", ""));
        send(new UpdateVillagerClothingPacket(id, "", chest, "", ""));
        host.tick();
        assertEquals("|||", clothes(v));

        Villager child = spawn(46, "namekian", "", true);
        pd(child).m_128362_("dmz_father_uuid", player.m_20148_());
        Villager other = spawn(47, "namekian", "", true);
        pd(other).m_128362_("dmz_father_uuid", UUID.randomUUID());
        // Both babies start with no clothes.
        for (Villager c : List.of(child, other)) VillagerClothingData.setAll(c, "", "", "", "");
        host.tick();
        host.rightClick(other);
        clickButton("INVENTORY");
        // Someone else's namekian child shows the lock and no CLOTHING button.
        assertTrue(screen().contains("Clothing locked to Namekian guardian"));
        assertThrows(IllegalArgumentException.class, () -> clickButton("CLOTHING"));
        // While the player is not namekian, even his own child refuses the clothing.
        for (Villager c : List.of(child, other)) send(new UpdateVillagerClothingPacket(c.m_19879_(), "", chest, "", ""));
        host.tick();
        assertEquals(List.of("|||", "|||"), List.of(clothes(child), clothes(other)));
        // Once his race is namekian, his child takes the chestplate, and the other child still
        // refuses with the guardian message.
        Host.stats(player).getCharacter().setRace("namekian");
        for (Villager c : List.of(child, other)) send(new UpdateVillagerClothingPacket(c.m_19879_(), "", chest, "", ""));
        host.tick();
        assertEquals(List.of("|" + chest + "||", "|||"), List.of(clothes(child), clothes(other)));
        assertTrue(Host.received(player).contains("[overlay] Only this child's Namekian guardian can change their clothing."));
    }

    @Test
    void villagersDrawnAsDmzCharacters() {
        Villager v = start("namekian", "male");
        Villager baby = spawn(46, "majin", "female", true), sleeper = spawn(44, "human", "male", false);
        sleeper.m_5802_(new BlockPos(44, 64, 48));
        host.tick();
        // Default namekian look: three colours, no hair, and antennae drawn with coordinates.
        assertTrue(drawn(v).matches(".*DMZ namekian male body 0 #72C96B/#C45A7A/#8B5A3C hair none .* head antennae at [-0-9., ]+"), drawn(v));
        // Babies are drawn at half scale.
        assertTrue(drawn(baby).matches(".*DMZ majin female .* scale 0.50"), drawn(baby));
        // After m_5802_ at its own spot, the sleeper is drawn lying.
        assertTrue(drawn(sleeper).matches(".*DMZ human male .* lying"), drawn(sleeper));

        openAppearance(v);
        // Opening the editor and clicking Eyes: 0 gives the preview eyes 1.
        clickButton("Eyes: 0");
        Character c = get(v);
        // The server's body colour is changed to black, and request_sync brings it to the client
        // entity.
        c.setBodyColor("#000000");
        save(v, c);
        send(new VillagerCommandPacket(v.m_19879_(), "request_sync", "", ""));
        host.tick();
        assertEquals("#000000", get(client(v)).getBodyColor());
        screen();
        // While the editor is open, the preview keeps its own colours and eyes.
        assertTrue(drawn(v).contains("#72C96B/#C45A7A/#8B5A3C hair none eyes 1"), drawn(v));
        clickButton("BACK");
        // After BACK the drawing uses the synced data: black body and eyes 0.
        assertTrue(drawn(v).contains("#000000/#C45A7A/#8B5A3C hair none eyes 0"), drawn(v));
    }
}
