// Stand-in for the Bukkit API: entity types. toString() stays the constant's name, as the plug-ins
// compare it with string literals.
package org.bukkit.entity;

public enum EntityType {
	PLAYER, PIG, COW, CHICKEN, SHEEP, SQUID, VILLAGER, MUSHROOM_COW, BAT, ZOMBIE
}
