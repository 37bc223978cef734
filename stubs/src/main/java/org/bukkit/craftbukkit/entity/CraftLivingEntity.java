// Stand-in for CraftBukkit's living entity: a mob or player of the stand-in server with its place,
// its health and the server-side pathfinder, which moves the mob straight to the spot it is given.
package org.bukkit.craftbukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class CraftLivingEntity implements LivingEntity {
	private final EntityType type;
	private Location location;
	private int health;

	public CraftLivingEntity(EntityType type, Location location) {
		this.type = type;
		this.location = location;
		this.health = type == EntityType.PLAYER ? 20 : 10;
	}

	@Override
	public EntityType getType() {
		return type;
	}

	@Override
	public Location getLocation() {
		return location;
	}

	@Override
	public World getWorld() {
		return location.getWorld();
	}

	@Override
	public boolean isDead() {
		return health <= 0;
	}

	@Override
	public int getHealth() {
		return health;
	}

	@Override
	public void damage(int amount) {
		if (!isDead()) {
			health = Math.max(0, health - amount);
		}
	}

	@Override
	public boolean teleport(Entity destination) {
		return teleport(destination.getLocation());
	}

	public boolean teleport(Location destination) {
		location = destination;
		return true;
	}

	@Override
	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> nearby = new ArrayList<>();
		for (Entity entity : getWorld().getEntities()) {
			Location l = entity.getLocation();
			if (entity != this && !entity.isDead() && Math.abs(l.getX() - location.getX()) <= x
					&& Math.abs(l.getY() - location.getY()) <= y && Math.abs(l.getZ() - location.getZ()) <= z) {
				nearby.add(entity);
			}
		}
		return nearby;
	}

	/** The server's side of a hit: fires the event, then deals the damage unless a handler cancelled it. */
	public void attack(LivingEntity target) {
		EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(this, target, 1);
		getWorld().getServer().getPluginManager().callEvent(event);
		if (!event.isCancelled()) {
			target.damage(event.getDamage());
		}
	}

	/** The server-side mob is this object itself. */
	public CraftLivingEntity getHandle() {
		return this;
	}

	public Navigation getNavigation() {
		return new Navigation();
	}

	public class Navigation {
		public boolean a(double x, double y, double z, float speed) {
			return teleport(new Location(getWorld(), x, y, z));
		}
	}
}
