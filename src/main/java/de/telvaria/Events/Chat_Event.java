package de.telvaria.Events;

import de.telvaria.main.Main;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Three separate handlers on the same chat event each may cancel it independently: links and
 * blacklisted words, caps ratio, and a per-player cooldown.
 */
public class Chat_Event implements Listener {

	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		// Splits only on single spaces after lower-casing, so punctuation stuck to a word ("bad!")
		// no longer matches a blacklist entry exactly.
		String[] msg = e.getMessage().toLowerCase().split(" ");
		for (String word : msg) {
			if (Main.blockLinks) {
				for (String link : Main.blockedLinks) {
					// Link entries are substring matches, unlike banned words: with ".com" listed,
					// any token containing ".com" is caught.
					if (word.contains(link)) {
						if (Main.usePerm) {
							if (!e.getPlayer().hasPermission("chatfilter.ignore.postlink")) {
								e.setCancelled(true);
								e.getPlayer().sendMessage(Main.Prefix + Main.postLink);
								if (Main.getNotifications) {
									for (Player all : Bukkit.getOnlinePlayers()) {
										if (all.hasPermission("chatfilter.notifications")) {

											sendNotifications(all, e.getPlayer(), e.getMessage());
										}
									}
								}
								// one blocked link is enough, stop checking the rest of the message
								return;
							}
						} else {
							if (!e.getPlayer().isOp()) {
								e.setCancelled(true);
								e.getPlayer().sendMessage(Main.Prefix + Main.postLink);
								if (Main.getNotifications) {
									for (Player all : Bukkit.getOnlinePlayers()) {
										if (all.isOp()) {
											sendNotifications(all, e.getPlayer(), e.getMessage());
										}
									}
								}
								return;
							}
						}
					}
				}
			}
			if (Main.bannedWords.contains(word)) {
				e.setCancelled(true);
				e.getPlayer().sendMessage(Main.Prefix + Main.blackWord);
				if (Main.getNotifications) {
					for (Player all : Bukkit.getOnlinePlayers()) {
						if (Main.usePerm) {
							if (all.hasPermission("chatfilter.notifications")) {
								sendNotifications(all, e.getPlayer(), e.getMessage());
							}
						} else {
							if (all.isOp()) {
								sendNotifications(all, e.getPlayer(), e.getMessage());
							}
						}
					}
				}
				// one blacklisted word is enough, stop checking the rest of the message
				break;
			}
		}
	}

	@EventHandler
	public void onChat2(AsyncPlayerChatEvent e) {
		if (Main.blockCaps) {
			int charsCount = 0;
			int count = 0;
			for (char c : e.getMessage().toCharArray()) {
				charsCount++;
				if (Character.isUpperCase(c)) {
					count++;
				}
			}
			// Threshold is a share of all characters, spaces included, and only a larger share is
			// cancelled. With procent 0.5, "Hi" has 2 chars and 1 capital, 1 > 1.0 is false, so it
			// passes; "HEy" has 3 chars and 2 capitals, 2 > 1.5, so it is cancelled.
			if (count > charsCount * Main.procent) {
				e.setCancelled(true);
				e.getPlayer().sendMessage(Main.Prefix + Main.upperCases);
			}
		}
	}

	// players that are still on the chat cooldown; chat threads and the main thread share it
	private static List<Player> onCooldown = new CopyOnWriteArrayList<>();

	@EventHandler
	public void onChat3(AsyncPlayerChatEvent e) {
		if (Main.antiSpam) {
			if (!e.getPlayer().hasPermission("chatfilter.ignore.spam")) {
				if (!onCooldown.contains(e.getPlayer())) {
					onCooldown.add(e.getPlayer());
					// Scheduled from the async chat thread; Bukkit's scheduler accepts this and
					// runs the removal later on the main thread.
					Bukkit.getScheduler().runTaskLater(Main.plugin, new Runnable() {

						@Override
						public void run() {
							onCooldown.remove(e.getPlayer());
						}
					}, 20 * Main.messagesPerSecond);
				} else {
					e.setCancelled(true);
					e.getPlayer().sendMessage(Main.Prefix + Main.noSpam);
				}
			}
		}
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		// Drops players on quit so the list does not hold on to Player objects that left before
		// their cooldown ended.
		if (onCooldown.contains(e.getPlayer())) {
			onCooldown.remove(e.getPlayer());
		}
	}

	public static void sendNotifications(Player player, Player badPlayer, String badmsg) {
		player.sendMessage(Main.Prefix + Main.notification.replace("%PLAYER%", badPlayer.getName()));
		player.sendMessage(Main.Prefix + "§7" + badmsg);
	}
}
