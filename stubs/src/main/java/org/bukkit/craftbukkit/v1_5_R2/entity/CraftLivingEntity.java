// Stand-in for CraftBukkit v1_5_R2's living entity: the mobs of a v1_5_R2 server, which pass the
// casts of both the versioned and the plain CraftBukkit packages.
package org.bukkit.craftbukkit.v1_5_R2.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

public class CraftLivingEntity extends org.bukkit.craftbukkit.entity.CraftLivingEntity {
	public CraftLivingEntity(EntityType type, Location location) {
		super(type, location);
	}
}
