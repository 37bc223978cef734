// Stand-in for CraftBukkit v1_5_R2's squid.
package org.bukkit.craftbukkit.v1_5_R2.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.WaterMob;

/**
 * Squid built from a location alone, unlike CraftBukkit's, which wraps a server-side entity.
 */
public class CraftSquid extends CraftLivingEntity implements WaterMob {
	public CraftSquid(Location location) {
		super(EntityType.SQUID, location);
	}
}
