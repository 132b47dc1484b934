/*
 * Loads the AI chat settings once from a JSON file in the config directory and shares that single
 * instance.
 */
package com.example.villagerreplacer.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public final class NpcDialogueConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("villager_replacer").resolve("npc_ai_chat.json");
    /**
     * The volatile field and the second null check inside the lock work together. After the first
     * load, get() skips the lock, and load() still runs only once.
     */
    private static volatile NpcDialogueConfig instance;

    public boolean enabled = false;
    public String provider = "ollama";
    public String endpoint = "http://127.0.0.1:11434/api/chat";
    public String model = "llama3.2:3b";
    public String apiKey = "";
    public int timeoutSeconds = 25;
    public int memoryMessages = 12;

    public static NpcDialogueConfig get() {
        if (instance == null) {
            synchronized (NpcDialogueConfig.class) {
                if (instance == null) instance = load();
            }
        }
        return instance;
    }

    private static NpcDialogueConfig load() {
        try {
            Files.createDirectories(FILE.getParent());
            if (Files.exists(FILE)) {
                NpcDialogueConfig value = GSON.fromJson(Files.readString(FILE), NpcDialogueConfig.class);
                // A file that parses to null, such as an empty one, falls through and is
                // overwritten with the defaults.
                if (value != null) return value;
            }
            NpcDialogueConfig defaults = new NpcDialogueConfig();
            Files.writeString(FILE, GSON.toJson(defaults));
            return defaults;
        } catch (Exception error) {
            System.err.println("[villager_replacer] Could not load " + FILE + ", using the default AI chat settings: " + error);
            return new NpcDialogueConfig();
        }
    }

    private NpcDialogueConfig() {}
}
