// Stand-in for the Bukkit API: the effects the plug-ins show.
package org.bukkit;

public enum Effect {
	POTION_BREAK
}
