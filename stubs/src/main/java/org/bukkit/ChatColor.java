// Stand-in for the Bukkit API: a colour prints as its § colour code.
package org.bukkit;

public enum ChatColor {
	/**
	 * Only GRAY exists in this stub, unlike Bukkit's full set of colours.
	 */
	GRAY('7');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}
}
