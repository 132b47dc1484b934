/*
 * Creates the mod's single network channel and registers every packet type on it. Client and
 * server each accept only the protocol string "1", so mismatched versions are rejected. Each
 * message gets an id from a counter in registration order. Both sides must therefore call
 * `register` with the same sequence, or ids map to the wrong types. Registrations that pass
 * `PLAY_TO_CLIENT` are limited to server-to-client sending. The rest give no direction.
 */
package com.example.villagerreplacer.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkHandler {
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("villager_replacer", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );
    /**
     * Incremented once per registration, yielding ids 0 through 15. For example,
     * `CreateNamekianEggPacket` is the tenth call and gets id 9.
     */
    private static int id = 0;
    private NetworkHandler() {}
    /**
     * Must run before any packet is sent. Reordering, inserting or removing lines here shifts the
     * ids of every later message.
     */
    public static void register() {
        CHANNEL.registerMessage(id++, UpdateChildDataPacket.class, UpdateChildDataPacket::encode, UpdateChildDataPacket::decode, UpdateChildDataPacket::handle);
        // Server-to-client only, like the melee, ki, chat response, conversation activation and
        // relationship state messages.
        CHANNEL.registerMessage(id++, VillagerReplacerClientSync.class, VillagerReplacerClientSync::encode, VillagerReplacerClientSync::decode, VillagerReplacerClientSync::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, UpdateVillagerAppearancePacket.class, UpdateVillagerAppearancePacket::encode, UpdateVillagerAppearancePacket::decode, UpdateVillagerAppearancePacket::handle);
        CHANNEL.registerMessage(id++, ProduceVillagerPacket.class, ProduceVillagerPacket::encode, ProduceVillagerPacket::decode, ProduceVillagerPacket::handle);
        CHANNEL.registerMessage(id++, TrainVillagerPacket.class, TrainVillagerPacket::encode, TrainVillagerPacket::decode, TrainVillagerPacket::handle);
        CHANNEL.registerMessage(id++, VillagerCommandPacket.class, VillagerCommandPacket::encode, VillagerCommandPacket::decode, VillagerCommandPacket::handle);
        CHANNEL.registerMessage(id++, UpdateVillagerClothingPacket.class, UpdateVillagerClothingPacket::encode, UpdateVillagerClothingPacket::decode, UpdateVillagerClothingPacket::handle);
        CHANNEL.registerMessage(id++, VillagerMeleeAnimationPacket.class, VillagerMeleeAnimationPacket::encode, VillagerMeleeAnimationPacket::decode, VillagerMeleeAnimationPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, VillagerKiAnimationPacket.class, VillagerKiAnimationPacket::encode, VillagerKiAnimationPacket::decode, VillagerKiAnimationPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, CreateNamekianEggPacket.class, CreateNamekianEggPacket::encode, CreateNamekianEggPacket::decode, CreateNamekianEggPacket::handle);
        CHANNEL.registerMessage(id++, RenameChildPacket.class, RenameChildPacket::encode, RenameChildPacket::decode, RenameChildPacket::handle);
        CHANNEL.registerMessage(id++, NpcChatRequestPacket.class, NpcChatRequestPacket::encode, NpcChatRequestPacket::decode, NpcChatRequestPacket::handle);
        CHANNEL.registerMessage(id++, NpcChatResponsePacket.class, NpcChatResponsePacket::encode, NpcChatResponsePacket::decode, NpcChatResponsePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, ActivateNpcConversationPacket.class, ActivateNpcConversationPacket::encode, ActivateNpcConversationPacket::decode, ActivateNpcConversationPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, RelationshipActionPacket.class, RelationshipActionPacket::encode, RelationshipActionPacket::decode, RelationshipActionPacket::handle);
        CHANNEL.registerMessage(id++, RelationshipStatePacket.class, RelationshipStatePacket::encode, RelationshipStatePacket::decode, RelationshipStatePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
