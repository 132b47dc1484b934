/*
 * Produces an NPC's reply to a player's message. The reply comes from a configured chat HTTP
 * endpoint, or from fixed offline lines when AI chat is disabled or the call fails. The request
 * sends the system prompt, the stored history and the new user message as a role/content array.
 * The reply is read from one of two JSON shapes, chosen by the provider setting.
 */
package com.example.villagerreplacer.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;

public final class NpcDialogueService {
    public static String reply(String system, List<NpcDialogueMemory.Message> history, String user) {
        NpcDialogueConfig cfg = NpcDialogueConfig.get();
        if (!cfg.enabled) return offlineReply(system, user);
        try {
            JsonArray messages = new JsonArray();
            add(messages, "system", system);
            // History goes between the system prompt and the new message, oldest first, in the
            // order the memory list holds it.
            for (NpcDialogueMemory.Message message : history) add(messages, message.role(), message.text());
            add(messages, "user", user);
            JsonObject body = new JsonObject();
            body.addProperty("model", cfg.model);
            body.add("messages", messages);
            // Only the ollama provider gets an explicit stream false field.
            if ("ollama".equalsIgnoreCase(cfg.provider)) body.addProperty("stream", false);

            // Both timeouts are at least five seconds: a configured 2 becomes 5, while the default
            // 25 stays 25.
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(cfg.endpoint))
                    .timeout(Duration.ofSeconds(Math.max(5, cfg.timeoutSeconds)))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
            // The Authorization header is added only for a non-blank key, with surrounding spaces
            // trimmed.
            if (cfg.apiKey != null && !cfg.apiKey.isBlank()) request.header("Authorization", "Bearer " + cfg.apiKey.trim());
            HttpResponse<String> response = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(Math.max(5, cfg.timeoutSeconds))).build()
                    .send(request.build(), HttpResponse.BodyHandlers.ofString());
            // Integer division by 100 accepts any status from 200 to 299. A 404 gives 4, so the
            // method returns the error line with the code.
            if (response.statusCode() / 100 != 2) return "I couldn't reach my thoughts just now. (AI HTTP " + response.statusCode() + ")";
            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
            String text;
            // The ollama shape reads message.content, and any other provider reads
            // choices[0].message.content. A missing field throws into the catch below.
            if ("ollama".equalsIgnoreCase(cfg.provider)) text = json.getAsJsonObject("message").get("content").getAsString();
            else text = json.getAsJsonArray("choices").get(0).getAsJsonObject().getAsJsonObject("message").get("content").getAsString();
            return clean(text);
        } catch (Throwable error) {
            return "I tried to answer, but my AI connection is unavailable. " + offlineReply(system, user);
        }
    }

    private static void add(JsonArray array, String role, String content) {
        JsonObject item = new JsonObject();
        item.addProperty("role", role);
        item.addProperty("content", content);
        array.add(item);
    }

    private static String clean(String value) {
        // Null or blank text becomes a placeholder. Any other text is trimmed and cut to at most
        // 1200 characters.
        if (value == null || value.isBlank()) return "I don't know what to say yet.";
        String text = value.trim();
        return text.length() > 1200 ? text.substring(0, 1200) : text;
    }

    private static String offlineReply(String system, String message) {
        String lowered = message == null ? "" : message.toLowerCase();
        // floorMod keeps the voice between 0 and 5 even for a negative hash. The same system
        // prompt therefore always picks the same position in each six-line group.
        int voice = Math.floorMod(system.hashCode(), 6);
        // The checks run in this order, so a message that mentions both a hit and a greeting gets
        // the hit response.
        if (lowered.contains("punched you") || lowered.contains("hit you")) {
            return pick(voice,
                    "Oi! What was that for?",
                    "Hey! Keep your hands to yourself!",
                    "Ow\u2014why did you do that?",
                    "Was that supposed to be funny?",
                    "Back off!",
                    "You've got one chance to explain that.");
        }
        if (lowered.contains("called") && lowered.contains("name")) {
            return pick(voice,
                    "Yes? Did you need me?",
                    "You called?",
                    "That's my name. What's up?",
                    "Hm? Were you looking for me?",
                    "I'm listening.",
                    "Right here\u2014what is it?");
        }
        if (lowered.contains("hello") || lowered.contains("hi ") || lowered.equals("hi")) {
            return pick(voice,
                    "Hello. It's good to see you.",
                    "Hey there! How's your day going?",
                    "Oh, hi. Need anything?",
                    "Greetings! I hope the village is treating you well.",
                    "Hi! I was just thinking about training.",
                    "Well, look who showed up. Hello!");
        }
        if (lowered.contains("father") || lowered.contains("family")) return "Family is important to me. I remember those who protect me.";
        if (lowered.contains("fight") || lowered.contains("train")) return "I can train, grow stronger, and defend the people I care about.";
        if (lowered.contains("follow")) return "Give me the follow command and I'll stay close.";
        if (lowered.contains("who are you") || lowered.contains("your name")) return "I'm still learning who I am through what happens here.";
        return pick(voice,
                "I hear you. Give me a moment to think about that.",
                "That's interesting. Tell me a little more.",
                "Hm... I hadn't looked at it that way before.",
                "You always bring me unusual things to think about.",
                "I understand. What do you want to do next?",
                "All right, I'm listening\u2014keep going.");
    }

    /**
     * With six lines and a voice from 0 to 5, the index equals the voice. floorMod keeps any other
     * value inside the array.
     */
    private static String pick(int value, String... lines) {
        return lines[Math.floorMod(value, lines.length)];
    }

    private NpcDialogueService() {}
}
