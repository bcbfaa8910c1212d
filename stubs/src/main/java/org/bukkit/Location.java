// Stand-in for the Bukkit API: a place in the world; the console server has no world.
package org.bukkit;

public class Location {
}
