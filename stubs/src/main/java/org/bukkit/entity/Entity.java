// Stand-in for the Bukkit API: anything that stands in the world.
package org.bukkit.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
	EntityType getType();

	Location getLocation();

	World getWorld();

	boolean isDead();

	boolean teleport(Entity destination);

	/** The world's other living entities inside the box of these half-sizes around this one. */
	List<Entity> getNearbyEntities(double x, double y, double z);
}
