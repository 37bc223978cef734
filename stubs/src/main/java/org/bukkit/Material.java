// Stand-in for the Bukkit API: the block and item types the plug-ins and the stand-in server use.
package org.bukkit;

public enum Material {
	AIR, WATER, WHEAT
}
