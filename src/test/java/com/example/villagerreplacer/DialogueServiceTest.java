/*
 * Tests NpcDialogueService and NpcFriendshipData. It checks the default config file, replies
 * routed through a local ChatServer in both OpenAI and Ollama request shapes, failure fallbacks,
 * offline keyword replies and friendship tiers. NpcDialogueConfig.get() is shared state, so each
 * test saves five of its fields and disables AI first, then restores them and stops ChatServer
 * afterwards. GREET, CALLED and HIT are the offline reply pools, which ConversationTest also
 * imports.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.data.NpcDialogueConfig;
import com.example.villagerreplacer.data.NpcDialogueMemory.Message;
import com.example.villagerreplacer.data.NpcDialogueService;
import com.example.villagerreplacer.data.NpcFriendshipData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatRequestPacket;
import com.example.villagerreplacer.network.NpcChatResponsePacket;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.ChatServer;
import standin.Host;

class DialogueServiceTest {
    static final List<String> GREET = List.of("Hello. It's good to see you.", "Hey there! How's your day going?", "Oh, hi. Need anything?",
            "Greetings! I hope the village is treating you well.", "Hi! I was just thinking about training.", "Well, look who showed up. Hello!");
    static final List<String> CALLED = List.of("Yes? Did you need me?", "You called?", "That's my name. What's up?",
            "Hm? Were you looking for me?", "I'm listening.", "Right here\u2014what is it?");
    static final List<String> HIT = List.of("Oi! What was that for?", "Hey! Keep your hands to yourself!", "Ow\u2014why did you do that?",
            "Was that supposed to be funny?", "Back off!", "You've got one chance to explain that.");
    /**
     * Prefix of the reply when the AI request fails. The offline reply follows it, as
     * aiResponseForms checks with DOWN + offline.
     */
    static final String DOWN = "I tried to answer, but my AI connection is unavailable. ";
    final NpcDialogueConfig cfg = NpcDialogueConfig.get();
    boolean enabled;
    String provider, endpoint, apiKey, model;

    static List<String> said(Host host) {
        // Collects the response text of every NpcChatResponsePacket the host handled, in order.
        return host.handled().stream().filter(NpcChatResponsePacket.class::isInstance).map(m -> ((NpcChatResponsePacket) m).response()).toList();
    }

    @BeforeEach
    void keep() {
        enabled = cfg.enabled; provider = cfg.provider; endpoint = cfg.endpoint; apiKey = cfg.apiKey; model = cfg.model;
        // Every test starts with AI off, so replies are offline unless a test turns AI on.
        cfg.enabled = false;
    }

    @AfterEach
    void restore() {
        cfg.enabled = enabled; cfg.provider = provider; cfg.endpoint = endpoint; cfg.apiKey = apiKey; cfg.model = model;
        // Restoring and stopping in @AfterEach also runs when a test fails partway.
        ChatServer.stop();
    }

    static String reply(String system, String user) { return NpcDialogueService.reply(system, List.of(), user); }

    @Test
    void aiReplies() throws Exception {
        // The config file on disk must contain exactly these defaults, with AI disabled.
        JsonObject file = JsonParser.parseString(Files.readString(FMLPaths.CONFIGDIR.get().resolve("villager_replacer/npc_ai_chat.json"))).getAsJsonObject();
        assertEquals(JsonParser.parseString("{\"enabled\":false,\"provider\":\"ollama\",\"endpoint\":\"http://127.0.0.1:11434/api/chat\","
                + "\"model\":\"llama3.2:3b\",\"apiKey\":\"\",\"timeoutSeconds\":25,\"memoryMessages\":12}"), file);
        cfg.enabled = true;
        // start(0) returns the port that ChatServer bound, and that port is spliced into the
        // endpoint.
        cfg.endpoint = "http://127.0.0.1:" + ChatServer.start(0) + "/api/chat";
        Host host = Host.start();
        host.addVillage(new BlockPos(48, 64, 48), 32);
        host.spawnPlayer("Player", 48, 64, 48);
        Villager v = host.spawnVillager(50, 64, 48);
        v.m_6593_(Component.m_237113_("Bob"));
        host.tick();
        NetworkHandler.CHANNEL.sendToServer(new NpcChatRequestPacket(v.m_19879_(), "Hello there"));
        assertTrue(host.tickUntil(() -> !said(host).isEmpty(), 10));
        // ChatServer echoes the villager's name and the user text in a fixed form.
        assertEquals("*nods* I am Bob. You said: \"Hello there\"", said(host).get(0));
        ChatServer.stop();
        NetworkHandler.CHANNEL.sendToServer(new NpcChatRequestPacket(v.m_19879_(), "the weather is odd"));
        assertTrue(host.tickUntil(() -> said(host).size() > 1, 10));
        // With the server stopped, the next reply begins with DOWN.
        assertTrue(said(host).get(1).startsWith(DOWN), said(host).get(1));
    }

    @Test
    void aiResponseForms() throws Exception {
        String base = "http://127.0.0.1:" + ChatServer.start(0), sys = "You are Ann, a villager";
        List<Message> history = List.of(new Message("user", "earlier"), new Message("assistant", "before"));
        // The offline reply is computed before AI is enabled, so it can be compared with the
        // fallback later.
        String offline = NpcDialogueService.reply(sys, history, "now");
        cfg.enabled = true;
        cfg.provider = "openai";
        cfg.endpoint = base + "/v1/chat/completions";
        cfg.apiKey = " sk-test ";
        cfg.model = "m1";
        assertEquals("*nods* I am Ann. You said: \"now\"", NpcDialogueService.reply(sys, history, "now"));
        // Each recorded request splits into three parts: the path, the authorization slot and the
        // JSON body.
        String[] req = ChatServer.requests.get(0).split("\n", 3);
        assertEquals("/v1/chat/completions", req[0]);
        // The key " sk-test " reaches the header trimmed.
        assertEquals("Bearer sk-test", req[1]);
        JsonObject body = JsonParser.parseString(req[2]).getAsJsonObject();
        assertFalse(body.has("stream"));
        assertEquals("m1", body.get("model").getAsString());
        // Messages go in order: system prompt, then history, then the new user line.
        assertEquals(JsonParser.parseString("[{\"role\":\"system\",\"content\":\"" + sys + "\"},{\"role\":\"user\",\"content\":\"earlier\"},"
                + "{\"role\":\"assistant\",\"content\":\"before\"},{\"role\":\"user\",\"content\":\"now\"}]"), body.get("messages"));
        // A 1300-character reply is cut to exactly 1200 characters.
        assertEquals(1200, reply(sys, "x".repeat(1300)).length());
        cfg.provider = "ollama";
        cfg.apiKey = "";
        cfg.endpoint = base + "/api/chat";
        assertEquals("*nods* I am Ann. You said: \"now\"", NpcDialogueService.reply(sys, history, "now"));
        // Index 2 is used because request 1 was the 1300-character one. With an empty key,
        // ChatServer records "-" for the authorization slot, and the Ollama body sends stream as
        // false.
        req = ChatServer.requests.get(2).split("\n", 3);
        assertEquals("-", req[1]);
        assertFalse(JsonParser.parseString(req[2]).getAsJsonObject().get("stream").getAsBoolean());
        cfg.endpoint = base + "/v1/chat/completions";
        // Pointing the Ollama provider at the OpenAI path fails, giving DOWN plus the offline
        // reply.
        assertEquals(DOWN + offline, NpcDialogueService.reply(sys, history, "now"));
        ChatServer.failWith(503);
        // An HTTP 503 gives a message naming the status instead of the offline fallback.
        assertEquals("I couldn't reach my thoughts just now. (AI HTTP 503)", NpcDialogueService.reply(sys, history, "now"));
    }

    @Test
    void offlineVoices() {
        Set<String> greetings = new HashSet<>();
        for (String sys : List.of("a", "b", "c", "d", "e", "f", "g", "h", "polygenelubricants")) {
            String hello = reply(sys, "Hello");
            assertTrue(GREET.contains(hello), hello);
            // For one system prompt, every greeting form returns the same greeting, so the choice
            // depends only on the prompt.
            assertEquals(hello, reply(sys, "hi"));
            assertEquals(hello, reply(sys, "oh hi there"));
            greetings.add(hello);
            // A punch wins over a greeting in the same line, and the called-by-name prefix selects
            // the CALLED pool.
            assertTrue(HIT.contains(reply(sys, "I punched you. Hello, what's your name?")));
            assertTrue(CALLED.contains(reply(sys, "You were called by name. The player said: hello")));
            assertFalse(GREET.contains(reply(sys, "this is odd")));
        }
        // The nine prompts between them produce all six greetings.
        assertEquals(6, greetings.size());
        assertEquals("Family is important to me. I remember those who protect me.", reply("a", "Where is your father?"));
        assertEquals("I can train, grow stronger, and defend the people I care about.", reply("a", "Can you fight?"));
        assertEquals("Give me the follow command and I'll stay close.", reply("a", "Will you follow?"));
        assertEquals("I'm still learning who I am through what happens here.", reply("a", "Who are you?"));
    }

    @Test
    void friendshipThresholds() {
        Host host = Host.start();
        Villager[] v = new Villager[6];
        for (int i = 0; i < v.length; i++) {
            v[i] = host.spawnVillager(40 + 2 * i, 64, 48);
            v[i].m_6593_(Component.m_237113_("V" + i));
        }
        assertEquals("None yet", NpcFriendshipData.bestFriends(v[0]));
        // The running totals are 9, 10, 24, 25, 49, 50 and 100. Adding 0 still raises 9 to 10, and
        // 49 plus 60 is capped at 100.
        int[] amounts = {9, 0, 14, 1, 24, 1, 60};
        List<String> seen = new ArrayList<>();
        for (int a : amounts) {
            NpcFriendshipData.add(v[0], v[1], a);
            NpcFriendshipData.Friend f = NpcFriendshipData.all(v[0]).get(0);
            seen.add(f.points() + " " + f.status());
        }
        // Under 10 points is Acquaintance, 10 to 24 is Friend, 25 to 49 is Close Friend, and 50 or
        // more is Best Friend.
        assertEquals(List.of("9 Acquaintance", "10 Friend", "24 Friend", "25 Close Friend", "49 Close Friend", "50 Best Friend", "100 Best Friend"), seen);
        NpcFriendshipData.add(v[0], v[2], 30);
        // V2 at 30 is only a Close Friend, so only V1 is listed.
        assertEquals("V1", NpcFriendshipData.bestFriends(v[0]));
        NpcFriendshipData.add(v[0], v[3], 50);
        NpcFriendshipData.add(v[0], v[4], 70);
        NpcFriendshipData.add(v[0], v[5], 60);
        // At most three names are listed, highest points first: V1 100, V4 70, V5 60. V3 at 50 is
        // dropped.
        assertEquals("V1, V4, V5", NpcFriendshipData.bestFriends(v[0]));
        NpcFriendshipData.add(v[1], v[2], 30);
        // With no best friend, the top entry is shown with its status in parentheses.
        assertEquals("V2 (Close Friend)", NpcFriendshipData.bestFriends(v[1]));
    }
}
