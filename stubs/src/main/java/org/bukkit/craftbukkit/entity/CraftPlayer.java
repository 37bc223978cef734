// Stand-in for CraftBukkit's player: exactly the permissions granted, an inventory, a velocity, and
// a death that fires PlayerDeathEvent and has the server announce its message.
package org.bukkit.craftbukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public class CraftPlayer extends CraftLivingEntity implements Player {
	private final String name;
	private final Set<String> permissions = new HashSet<>();
	private final PlayerInventory inventory = new PlayerInventory();
	private Vector velocity = new Vector(0, 0, 0);

	public CraftPlayer(String name, Location location) {
		super(EntityType.PLAYER, location);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void addPermission(String permission) {
		permissions.add(permission);
	}

	/**
	 * Only permissions added here count, whereas Bukkit falls back to a permission's default, for
	 * example granting it to operators.
	 */
	@Override
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	@Override
	public PlayerInventory getInventory() {
		return inventory;
	}

	@Override
	public Vector getVelocity() {
		return new Vector(velocity.getX(), velocity.getY(), velocity.getZ());
	}

	@Override
	public void setVelocity(Vector velocity) {
		this.velocity = velocity;
	}

	@Override
	public void playEffect(Location location, Effect effect, int data) {
		getWorld().getServer().showEffect(effect, location, data, this);
	}

	@Override
	public void damage(int amount) {
		if (isDead()) {
			return;
		}
		super.damage(amount);
		if (isDead()) {
			Server server = getWorld().getServer();
			PlayerDeathEvent event = new PlayerDeathEvent(this, name + " died");
			server.getPluginManager().callEvent(event);
			server.broadcastMessage(event.getDeathMessage());
		}
	}
}
