// Stand-in for the Bukkit API: a player on the server.
package org.bukkit.entity;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public interface Player extends LivingEntity {
	String getName();

	boolean hasPermission(String name);

	PlayerInventory getInventory();

	Vector getVelocity();

	void setVelocity(Vector velocity);

	/** Shows the effect to this player alone. */
	void playEffect(Location location, Effect effect, int data);
}
