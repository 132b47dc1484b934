/*
 * Runs end-to-end conversation scenarios on a simulated host and client. These cover ambient talk
 * between two villagers, the chat screen, conversation mode in the chat box, calling a villager by
 * name, punching a villager, and raw NpcChatRequestPackets. Each test builds a world, advances it
 * by ticking the host and feeding client input, then checks the client chat log, the lines the
 * player received, the villager's dialogue memory for that player, and relationship hearts.
 * Expected replies come from the GREET, CALLED and HIT pools imported from DialogueServiceTest.
 */
package com.example.villagerreplacer;

import static com.example.villagerreplacer.DialogueServiceTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.client.NpcChatMode;
import com.example.villagerreplacer.client.gui.VillagerMenuScreen;
import com.example.villagerreplacer.data.NpcDialogueMemory;
import com.example.villagerreplacer.data.NpcDialogueMemory.Message;
import com.example.villagerreplacer.data.NpcFriendshipData;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.event.NpcArrestEvents;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatRequestPacket;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.ClientInput;
import standin.Host;

class ConversationTest {
    /**
     * Shown in the client chat log when conversation mode starts, and compared verbatim by the
     * tests.
     */
    static final String ACTIVE = "NPC conversation active. Type normally; type 'goodbye' to stop.";
    Host host;
    ServerPlayer p;

    /**
     * NpcChatMode is static client state, so a conversation left open by one test would otherwise
     * redirect the next test's chat.
     */
    @AfterEach
    void end() { NpcChatMode.clear(); }

    /**
     * Shared fixture: a village at 48,64,48, the player at its centre, and one named villager two
     * blocks east. It ticks once before returning.
     */
    Villager world(String name) {
        host = Host.start();
        host.addVillage(new BlockPos(48, 64, 48), 32);
        p = host.spawnPlayer("Player", 48, 64, 48);
        Villager v = villager(name, 50, 48);
        host.tick();
        return v;
    }

    Villager villager(String name, double x, double z) {
        Villager v = host.spawnVillager(x, 64, z);
        v.m_6593_(Component.m_237113_(name));
        return v;
    }

    /**
     * Fetches the client-side entity with the same id, so assertions check what was synced to the
     * client rather than server state.
     */
    static Villager client(Villager v) { return (Villager) Minecraft.m_91087_().f_91073_.m_6815_(v.m_19879_()); }

    /**
     * Matches by prefix because reply text varies. For example, logged("Bob: ") is true for any
     * line Bob said.
     */
    boolean logged(String prefix) { return ClientInput.chatLog().stream().anyMatch(l -> l.startsWith(prefix)); }

    /**
     * Dialogue memory is stored per villager and keyed by the player's UUID.
     */
    List<Message> memory(Villager v) { return NpcDialogueMemory.get(v, p.m_20148_()); }

    int hearts(Villager v) { return NpcRelationshipData.get(v, p.m_20148_()).hearts(); }

    @Test
    void ambientTalk() {
        host = Host.start();
        host.addVillage(new BlockPos(48, 64, 48), 32);
        // The player stands near the pair, while Far stands 32 blocks east. The assertion below
        // expects Far to hear neither villager.
        p = host.spawnPlayer("Player", 48, 64, 44);
        ServerPlayer far = host.spawnPlayer("Far", 80, 64, 48);
        Villager a = villager("Ann", 47, 50), b = villager("Ben", 49, 50);
        // Ticks up to 6000 times, stopping once Ann has any friendship entry from an ambient talk.
        for (int i = 0; i < 6000 && NpcFriendshipData.all(a).isEmpty(); i++) host.tick();
        assertTrue(host.tickUntil(() -> Host.received(p).stream().anyMatch(l -> l.startsWith("Ann: "))
                && Host.received(p).stream().anyMatch(l -> l.startsWith("Ben: ")), 5), "" + Host.received(p));
        // One talk gives each villager exactly one entry for the other: its UUID, its name and 5
        // points.
        assertEquals(List.of(b.m_20148_() + " Ben 5"), NpcFriendshipData.all(a).stream().map(f -> f.id() + " " + f.name() + " " + f.points()).toList());
        assertEquals(List.of(a.m_20148_() + " Ann 5"), NpcFriendshipData.all(b).stream().map(f -> f.id() + " " + f.name() + " " + f.points()).toList());
        assertTrue(Host.received(far).stream().noneMatch(l -> l.startsWith("Ann: ") || l.startsWith("Ben: ")));
        // The friendship lists on the client copies must equal the server's, which shows the data
        // is synced.
        for (Villager v : List.of(a, b)) assertEquals(NpcFriendshipData.all(v), NpcFriendshipData.all(client(v)));
        // An order ends the talk at once, else the talk cooldown does.
        a.getPersistentData().m_128379_("dmz_following", true);
        // The follow flag plus the player as owner forms an order, and one tick later Ann's synced
        // task reads "Following Player".
        a.getPersistentData().m_128362_("dmz_follow_owner", p.m_20148_());
        host.tick();
        assertEquals("Following Player", client(a).getPersistentData().m_128461_("dmz_current_task"));
        a.m_146870_();
        // With Ann removed, Ben stays in "Talking with Ann" until the world time reaches his
        // dmz_next_ambient_talk, and he reads Idle one tick after that.
        while (host.level.m_46467_() < b.getPersistentData().m_128454_("dmz_next_ambient_talk")) {
            assertEquals("Talking with Ann", client(b).getPersistentData().m_128461_("dmz_current_task"));
            host.tick();
        }
        host.tick();
        assertEquals("Idle", client(b).getPersistentData().m_128461_("dmz_current_task"));
    }

    @Test
    void chatScreenTalk() {
        Villager v = world("Bob");
        host.rightClick(v);
        host.tick();
        ClientInput.clickButton("CHAT");
        ClientInput.type("Hello!");
        ClientInput.pressEnter();
        ClientInput.type("How are you?");
        ClientInput.pressEnter();
        // Both lines are typed and sent before any reply arrives. The screen then lists the
        // header, both user lines and a line from Bob.
        assertTrue(host.tickUntil(() -> ClientInput.drawScreen().stream().anyMatch(l -> l.startsWith("Bob: ")), 10));
        List<String> drawn = ClientInput.drawScreen();
        assertTrue(drawn.containsAll(List.of("CONVERSATION: BOB", "You: Hello!", "You: How are you?")), "" + drawn);
        List<Message> m = memory(v);
        assertEquals(2, m.size());
        // The two sends are stored as one user message joined by a newline, followed by a single
        // assistant greeting. The exchange is worth exactly one heart.
        assertEquals(new Message("user", "Hello!\nHow are you?"), m.get(0));
        assertTrue(GREET.contains(m.get(1).text()), m.get(1).text());
        assertEquals(1, hearts(v));
    }

    @Test
    void tooFarEndsTalk() {
        Villager v = world("Bob");
        host.rightClick(v);
        host.tick();
        ClientInput.clickButton("CHAT");
        ClientInput.type("Hello!");
        ClientInput.pressEnter();
        host.tick();
        // Moving to x 62 puts the player 12 blocks from Bob. One tick later the chat screen falls
        // back to VillagerMenuScreen with a too-far notice.
        p.m_6034_(62, 64, 48);
        host.tick();
        assertInstanceOf(VillagerMenuScreen.class, Minecraft.m_91087_().f_91080_);
        assertTrue(ClientInput.chatLog().contains("You moved too far away to continue talking."));
        // The message sent just before the move never reaches memory, and no heart is given.
        assertFalse(host.tickUntil(() -> !memory(v).isEmpty(), 2));
        assertEquals(0, hearts(v));
        ClientInput.clickButton("TALK");
        ClientInput.clickButton("CHAT");
        // Still out of range, the first line in conversation mode is answered locally with the
        // too-far notice. The check on received lines shows that only "Anyone?" went out as public
        // chat.
        ClientInput.chat("Can you hear me?");
        ClientInput.chat("Anyone?");
        assertTrue(ClientInput.chatLog().contains("The NPC is too far away to hear you."));
        assertEquals(List.of("<Player> Anyone?"), Host.received(p).stream().filter(l -> l.startsWith("<")).toList());
    }

    @Test
    void talkThroughChatBox() {
        Villager v = world("Bob");
        host.rightClick(v);
        host.tick();
        ClientInput.clickButton("TALK");
        ClientInput.clickButton("CHAT");
        ClientInput.chat("Hello there");
        // A command typed during a conversation is still sent as ordinary chat, as the received
        // "<Player> /time set day" shows.
        ClientInput.chat("/time set day");
        assertTrue(host.tickUntil(() -> logged("Bob: "), 10));
        // After "goodbye" ends the talk, the next line goes to everyone instead of to Bob.
        ClientInput.chat("goodbye");
        ClientInput.chat("back to everyone");
        List<String> log = ClientInput.chatLog();
        assertTrue(log.containsAll(List.of(ACTIVE, "You -> Bob: Hello there", "You ended the conversation with Bob.")), "" + log);
        assertEquals(List.of("<Player> /time set day", "<Player> back to everyone"), Host.received(p).stream().filter(l -> l.startsWith("<")).toList());
        assertEquals(new Message("user", "Hello there"), memory(v).get(0));
        assertTrue(GREET.contains(memory(v).get(1).text()));
    }

    @Test
    void callByName() {
        Villager v = world("Bob");
        // Saying Bob's name in public chat opens conversation mode with him. The message is also
        // broadcast, and his reply comes from the CALLED pool at memory index 1.
        host.chat("Hey Bob, are you around?");
        assertTrue(host.tickUntil(() -> logged("Bob: "), 10));
        assertTrue(ClientInput.chatLog().contains(ACTIVE));
        assertTrue(Host.received(p).contains("<Player> Hey Bob, are you around?"));
        assertTrue(CALLED.contains(memory(v).get(1).text()), memory(v).get(1).text());
        host.chat("What's new?");
        // Later lines go to Bob privately as "You -> Bob:". The whole exchange counts for one
        // heart.
        assertTrue(ClientInput.chatLog().contains("You -> Bob: What's new?"));
        assertEquals(1, hearts(v));
    }

    @Test
    void nameMatchingAndLookedAt() {
        Villager bob = world("Bob"), mira = villager("Mira 5", 48, 52);
        host.tick();
        // "Bobby" is not taken as calling Bob, whose memory stays empty. Mira 5 answers instead,
        // and both lines of that exchange land in her memory.
        host.chat("Bobby is late again");
        host.tick();
        assertTrue(ClientInput.chatLog().contains("Mira 5: Oh\u2014sorry, are you talking to me?"), "" + ClientInput.chatLog());
        assertEquals(List.of(new Message("user", "Bobby is late again"), new Message("assistant", "Oh\u2014sorry, are you talking to me?")), memory(mira));
        assertTrue(memory(bob).isEmpty());
        host.chat("goodbye");
        // Punctuation and upper case still match Bob. The stored user text gets the called-by-name
        // prefix.
        host.chat("...BOB!!");
        assertTrue(host.tickUntil(() -> !memory(bob).isEmpty(), 5));
        assertEquals("You were called by name. The player said: ...BOB!!", memory(bob).get(0).text());
        host.chat("bye");
        host.chat("mira 5, hi");
        assertTrue(host.tickUntil(() -> memory(mira).size() > 2, 5));
        // The two-word name matches in lower case. Index 2 is used because Mira's first exchange
        // filled indexes 0 and 1.
        assertEquals("You were called by name. The player said: mira 5, hi", memory(mira).get(2).text());
    }

    @Test
    void hitVillager() {
        Villager v = world("Bob");
        assertTrue(host.attack(p, v, 3f));
        assertTrue(host.tickUntil(() -> logged("Bob: "), 10));
        List<Message> m = memory(v);
        // A punch is recorded as a system message carrying the damage, followed by a HIT reply,
        // and hearts drop from 0 to -15.
        assertEquals(new Message("system", "Player just punched me for 3 damage."), m.get(0));
        assertTrue(HIT.contains(m.get(1).text()), m.get(1).text());
        assertEquals(-15, hearts(v));
        host.respawn(p);
        assertTrue(host.attack(p, v, 1f));
        // A second punch right after respawning leaves hearts unchanged at -15. After 3 seconds,
        // the third punch lowers them by 10 to -25 and records the fractional damage as 1.5.
        assertEquals(-15, hearts(v));
        host.tickSeconds(3);
        host.respawn(p);
        assertTrue(host.attack(p, v, 1.5f));
        assertEquals(-25, hearts(v));
        assertEquals("Player just punched me for 1.5 damage.", v.getPersistentData().m_128461_("dmz_last_dialogue_event"));
    }

    /**
     * Sends a raw chat request for villager v, then ticks twice before returning so callers can
     * read results directly.
     */
    void send(Villager v, String text) {
        NetworkHandler.CHANNEL.sendToServer(new NpcChatRequestPacket(v.m_19879_(), text));
        host.tick();
        host.tick();
    }

    @Test
    void chatRequestOrder() {
        Villager v = world("Bob");
        send(v, "follow me or I will kill you");
        // An order combined with a threat gets a fixed defensive reply, and the follow flag stays
        // unset.
        assertEquals(List.of("*gets into a defensive pose* Back off. That's your only warning."), said(host));
        assertFalse(v.getPersistentData().m_128471_("dmz_following"));
        send(v, "follow me");
        assertEquals(2, said(host).size());
        // "follow me" is stored at index 2, after the threat exchange at 0 and 1, and produces a
        // second reply.
        assertEquals(new Message("user", "follow me"), memory(v).get(2));
        send(v, "   ");
        // Whitespace-only text gets no reply.
        assertFalse(host.tickUntil(() -> said(host).size() > 2, 1.5));
        p.m_6034_(60, 64, 48);
        send(v, "follow me");
        // From x 60, 10 blocks away, the request is not recorded, so memory stays at the earlier
        // four messages.
        assertEquals(4, memory(v).size());
        p.getPersistentData().m_128359_(NpcArrestEvents.STAGE, "COURT");
        p.permissionLevel = 2;
        send(v, "Free me!!");
        // A player in the COURT stage with permission level 2 is freed by "Free me!!", which
        // clears the stage. Hearts end at 0.
        assertEquals("The server confirms your authority. You are free to go.", said(host).get(2));
        assertEquals("", p.getPersistentData().m_128461_(NpcArrestEvents.STAGE));
        assertEquals(0, hearts(v));
    }
}
