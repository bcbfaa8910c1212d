/*
 * Handles the /chatfilter command for players: "reload" re-reads the config and language files
 * through Main.reloadList, and "add" or "remove" edit the shared banned-word list and save it with
 * Main.setList. Main.usePerm picks the access check, either the "chatfilter.manage" permission or
 * operator status. Apart from that check, the two branches are the same. A sender that is not a
 * player gets no reply. Tab completion offers the three subcommands and, after "remove", the words
 * currently banned.
 */
package de.telvaria.CMDs;

import de.telvaria.main.Main;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class CMD_chatfilter implements CommandExecutor, TabCompleter {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player p = (Player) sender;
			// When usePerm is true, only the permission node counts, and operator status alone is
			// not checked here.
			if (Main.usePerm) {
				if (p.hasPermission("chatfilter.manage")) {
					// Any argument count other than one or two falls to the syntax messages at the
					// end of the branch.
					if (args.length == 1) {
						if (args[0].equalsIgnoreCase("reload")) {
							if (Main.reloadList()) {
								p.sendMessage(Main.Prefix + Main.reloadList);
								p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
							} else {
								p.sendMessage(Main.Prefix + "§cThe files could not be loaded, see the console!");
							}
						} else {
							p.sendMessage(Main.Prefix + "§cSyntax: /chatfilter <add/remove> <word>");
							p.sendMessage(Main.Prefix + "§cSyntax: /chatfilter reload");
						}
					} else if (args.length == 2) {
						// Two arguments whose first is neither "add" nor "remove", such as
						// "/chatfilter foo bar", match no branch and send nothing.
						if (args[0].equalsIgnoreCase("add")) {
							// Words are stored in lowercase, so "Foo" and "foo" are the same
							// entry. The chat listener also lowercases each message before it
							// looks a word up.
							if (!Main.bannedWords.contains(args[1].toLowerCase())) {
								Main.bannedWords.add(args[1].toLowerCase());
								// Saving right away matters: reloadList rebuilds the list from
								// config.yml, so an unsaved word would vanish at the next reload.
								Main.setList();
								p.sendMessage(Main.Prefix + Main.addWord);
								p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
							} else {
								p.sendMessage(Main.Prefix + Main.alreadyAtBL);
							}
						} else if (args[0].equalsIgnoreCase("remove")) {
							if (Main.bannedWords.contains(args[1].toLowerCase())) {
								Main.bannedWords.remove(args[1].toLowerCase());
								Main.setList();
								p.sendMessage(Main.Prefix + Main.removeWord);
								p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
							} else {
								p.sendMessage(Main.Prefix + Main.notAtBL);
							}
						}
					} else {
						p.sendMessage(Main.Prefix + "§cSyntax: /chatfilter <add/remove> <word>");
						p.sendMessage(Main.Prefix + "§cSyntax: /chatfilter reload");
					}
				} else {
					p.sendMessage(Main.Prefix + Main.noPerms);
				}
			} else {
				// Without usePerm, only operators may manage the filter, and permission nodes are
				// ignored.
				if (p.isOp()) {
					if (args.length == 1) {
						if (args[0].equalsIgnoreCase("reload")) {
							if (Main.reloadList()) {
								p.sendMessage(Main.Prefix + Main.reloadList);
								p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
							} else {
								p.sendMessage(Main.Prefix + "§cThe files could not be loaded, see the console!");
							}
						} else {
							p.sendMessage(Main.Prefix + "§cSyntax: /chatfilter <add/remove> <word>");
							p.sendMessage(Main.Prefix + "§cSyntax: /chatfilter reload");
						}
					} else if (args.length == 2) {
						if (args[0].equalsIgnoreCase("add")) {
							if (!Main.bannedWords.contains(args[1].toLowerCase())) {
								Main.bannedWords.add(args[1].toLowerCase());
								Main.setList();
								p.sendMessage(Main.Prefix + Main.addWord);
								p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
							} else {
								p.sendMessage(Main.Prefix + Main.alreadyAtBL);
							}
						} else if (args[0].equalsIgnoreCase("remove")) {
							if (Main.bannedWords.contains(args[1].toLowerCase())) {
								Main.bannedWords.remove(args[1].toLowerCase());
								Main.setList();
								p.sendMessage(Main.Prefix + Main.removeWord);
								p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
							} else {
								p.sendMessage(Main.Prefix + Main.notAtBL);
							}
						}
					} else {
						p.sendMessage(Main.Prefix + "§cSyntax: /chatfilter <add/remove> <word>");
						p.sendMessage(Main.Prefix + "§cSyntax: /chatfilter reload");
					}
				} else {
					p.sendMessage(Main.Prefix + Main.noPerms);
				}
			}
		}
		// Returning true in every case keeps Bukkit from printing the command's usage text.
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {

		if (args.length == 1) {
			List<String> cmds = new ArrayList<String>();
			cmds.add("reload");
			cmds.add("add");
			cmds.add("remove");
			return cmds;
		}else if(args.length==2) {
			if(args[0].equalsIgnoreCase("remove")) {
				// The shared list itself is returned, not a copy.
				return Main.bannedWords;
			}
		}
		// Returning null lets Bukkit fall back to its default completion.
		return null;
	}

}
