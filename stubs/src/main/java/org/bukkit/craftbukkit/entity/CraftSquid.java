// Stand-in for CraftBukkit's squid on a server of a version other than v1_5_R2.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.WaterMob;

public class CraftSquid extends CraftLivingEntity implements WaterMob {
	public CraftSquid(Location location) {
		super(EntityType.SQUID, location);
	}
}
