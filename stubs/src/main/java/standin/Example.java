// Stand-in only: README's example run. It does the host's part and no more: loads the mod through the stand-in
// host, makes a small village with a player, right-clicks a villager, opens BIO from its menu, says hello
// through the CHAT screen, lets a few seconds pass and prints what the player saw and what the screens drew.
package standin;

import com.example.villagerreplacer.data.VillagerCharacterData;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.fml.loading.FMLPaths;

public final class Example {
    public static void main(String[] args) {
        FMLPaths.CONFIGDIR.set(Path.of("run", "config"));
        Host host = Host.start();
        System.out.println("Loaded mods: " + host.mods);
        host.addVillage(new BlockPos(48, 64, 48), 32);
        ServerPlayer player = host.spawnPlayer("Player", 48, 64, 48);
        // A few villagers, until three races are among them.
        List<Villager> villagers = new ArrayList<>();
        Set<String> races = new HashSet<>();
        for (int i = 0; i < 12 && (villagers.size() < 3 || races.size() < 3); i++) {
            Villager v = host.spawnVillager(44 + (i % 4) * 3, 64, 44 + (i / 4) * 3);
            villagers.add(v);
            races.add(VillagerCharacterData.displayRace(v));
        }
        host.tick();
        section("The village");
        for (Villager v : villagers) System.out.println(v.m_7755_().getString() + ", " + VillagerCharacterData.displayRace(v));

        Villager villager = villagers.get(0);
        host.rightClick(villager);
        host.tick();
        section("Right-click on " + villager.m_7755_().getString());
        ClientInput.drawScreen().forEach(System.out::println);

        ClientInput.clickButton("BIO");
        host.tick();
        section("BIO");
        ClientInput.drawScreen().forEach(System.out::println);

        ClientInput.clickButton("BACK");
        ClientInput.clickButton("CHAT");
        ClientInput.type("Hello!");
        ClientInput.pressEnter();
        host.tickUntil(() -> ClientInput.drawScreen().stream().anyMatch(line -> line.startsWith(villager.m_7755_().getString() + ":")), 10);
        host.tickSeconds(3);
        section("CHAT");
        ClientInput.drawScreen().forEach(System.out::println);

        section("What reached the player");
        Host.received(player).forEach(System.out::println);
        ClientInput.chatLog().forEach(System.out::println);
        section("The world as drawn");
        ClientInput.drawWorld().forEach(System.out::println);
        System.exit(0);
    }

    private static void section(String title) {
        System.out.println();
        System.out.println("=== " + title + " ===");
    }
}
