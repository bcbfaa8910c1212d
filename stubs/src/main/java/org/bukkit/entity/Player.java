// Stand-in for the Bukkit API: a player, known by name; an operator holds every permission.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

	private final boolean op;
	private final Set<String> permissions;

	public Player(String name, boolean op, Set<String> permissions) {
		super(name);
		this.op = op;
		this.permissions = permissions;
	}

	public boolean isOp() {
		return op;
	}

	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	public Location getLocation() {
		return new Location();
	}

	/**
	 * This stub prints the sound instead of playing it and ignores location, volume and pitch.
	 */
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		sendMessage("sound " + sound);
	}

	/** The same player after quitting and joining again is equal to the one before. */
	@Override
	public boolean equals(Object other) {
		return other instanceof Player && ((Player) other).getName().equals(getName());
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}
}
