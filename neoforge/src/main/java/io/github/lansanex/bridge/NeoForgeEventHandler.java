/*
 * Forwards chat, advancements, joins, leaves and player deaths from the dedicated server to
 * Discord through DiscordWebhook. Chat is posted under the sender's username with an avatar URL
 * built from that name. Other events are rendered to text from Minecraft translation keys and
 * posted as "Server" with DiscordBot's server icon. Each non-chat relay requires GAME_MESSAGES and
 * its own category flag. On login the player is also told that chat is bridged and, when an invite
 * URL is set, given a clickable link to it.
 */
package io.github.lansanex.bridge;

import io.github.lansanex.bridge.config.ModConfig;
import io.github.lansanex.bridge.discord.DiscordBot;
import io.github.lansanex.bridge.discord.DiscordWebhook;

import java.net.URI;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = Constants.MOD_ID, value = Dist.DEDICATED_SERVER)
public class NeoForgeEventHandler {

    @SubscribeEvent
    private static void onPlayerChatMessage(ServerChatEvent event) {
        // The username fills the %s of the head-image service's avatar path, so the webhook shows
        // the player's head.
        final String avatarUrl = "https://mc-heads.net/avatar/%s".formatted(event.getUsername());
        // The raw text is sent rather than the decorated chat component, and no config flag is
        // checked.
        DiscordWebhook.send(event.getUsername(), avatarUrl, event.getRawText());
    }

    @SubscribeEvent
    private static void onAdvancement(AdvancementEvent.AdvancementEarnEvent event) {
        if (!ModConfig.GAME_MESSAGES.get() || !ModConfig.ADVANCEMENT_MESSAGES.get()) return;

        AdvancementHolder advancement = event.getAdvancement();
        // Advancements without display info become null and are never announced.
        DisplayInfo display = advancement.value().display().orElse(null);

        if (display != null && display.shouldAnnounceChat()) {
            // The key comes from the frame type's serialized name, e.g. a "goal" frame gives
            // "chat.type.advancement.goal".
            final String frameKey = "chat.type.advancement.%s".formatted(display.getType().getSerializedName());
            // The advancement's own name is preferred, with the display title used when it has
            // none.
            Component message = Component.translatable(frameKey, event.getEntity().getDisplayName(), advancement.value().name().orElse(display.getTitle()));
            // getString() flattens the translated component to plain text before it is sent.
            DiscordWebhook.send("Server", DiscordBot.getServerIcon(), message.getString());
        }
    }

    @SubscribeEvent
    private static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern both filters out non-server players and binds the cast player for the code
        // below.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (ModConfig.GAME_MESSAGES.get() && ModConfig.JOIN_LEAVE_MESSAGES.get()) {
            Component message = Component.translatable("multiplayer.player.joined", player.getDisplayName());
            DiscordWebhook.send("Server", DiscordBot.getServerIcon(), message.getString());
        }

        // This notice is sent on every login regardless of the message flags.
        player.sendSystemMessage(Component.literal("This chat is bridged with ")
                .append(Component.literal("Discord").withStyle(ChatFormatting.BLUE))
                .append(Component.literal(". Anything you publicly send here is visible to all members.")));

        String invite = ModConfig.SERVER_INVITE_URL.get();
        if (!invite.isEmpty()) {
            // URI.create throws IllegalArgumentException for a malformed invite, which is logged
            // below. The player has already received the first notice.
            try {
                player.sendSystemMessage(Component
                        .literal("The server being relayed to can be found ")
                        .append(Component
                                .literal("here")
                                .withStyle(Style.EMPTY
                                        .withUnderlined(true)
                                        .withColor(ChatFormatting.AQUA)
                                        .withClickEvent(new ClickEvent.OpenUrl(URI.create(invite)))))
                        .append(Component.literal(".")));
            } catch (IllegalArgumentException e) {
                Constants.LOG.error("Invalid invite URL ({})!", invite);
            }
        }
    }

    @SubscribeEvent
    private static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Both flags are checked before the entity type, so a disabled relay returns without
        // inspecting the player.
        if (!ModConfig.GAME_MESSAGES.get() || !ModConfig.JOIN_LEAVE_MESSAGES.get()) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            Component message = Component.translatable("multiplayer.player.left", player.getDisplayName());
            DiscordWebhook.send("Server", DiscordBot.getServerIcon(), message.getString());
        }
    }

    @SubscribeEvent
    private static void onPlayerDeath(LivingDeathEvent event) {
        if (!ModConfig.GAME_MESSAGES.get() || !ModConfig.DEATH_MESSAGES.get()) return;
        // LivingDeathEvent fires for any living entity, so this check restricts relays to player
        // deaths.
        if (event.getEntity() instanceof ServerPlayer player) {
            // The death source builds the same localized message players see in game chat.
            Component message = event.getSource().getLocalizedDeathMessage(player);
            DiscordWebhook.send("Server", DiscordBot.getServerIcon(), message.getString());
        }
    }

}
