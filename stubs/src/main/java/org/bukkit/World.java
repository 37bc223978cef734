// Stand-in for the Bukkit API and its server: the one world, holding its blocks (air until set),
// the players and the mobs.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.craftbukkit.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.entity.CraftSquid;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class World {
	private final Server server;
	private final List<Entity> entities = new ArrayList<>();
	private final Map<List<Integer>, Block> blocks = new HashMap<>();

	World(Server server) {
		this.server = server;
	}

	public Server getServer() {
		return server;
	}

	public CraftPlayer spawnPlayer(String name, Location location) {
		CraftPlayer player = new CraftPlayer(name, location);
		entities.add(player);
		return player;
	}

	/** Mobs are v1_5_R2 ones on a server of that version, and plain CraftBukkit ones on any other. */
	public CraftLivingEntity spawnEntity(Location location, EntityType type) {
		boolean current = server.getVersion().equals("v1_5_R2");
		CraftLivingEntity mob;
		if (type == EntityType.SQUID) {
			mob = current ? new org.bukkit.craftbukkit.v1_5_R2.entity.CraftSquid(location) : new CraftSquid(location);
		} else {
			mob = current ? new org.bukkit.craftbukkit.v1_5_R2.entity.CraftLivingEntity(type, location) : new CraftLivingEntity(type, location);
		}
		entities.add(mob);
		return mob;
	}

	public List<Entity> getEntities() {
		return entities;
	}

	public List<Player> getPlayers() {
		List<Player> players = new ArrayList<>();
		for (Entity entity : entities) {
			if (entity instanceof Player) {
				players.add((Player) entity);
			}
		}
		return players;
	}

	public Block getBlockAt(Location l) {
		List<Integer> at = List.of((int) Math.floor(l.getX()), (int) Math.floor(l.getY()), (int) Math.floor(l.getZ()));
		return blocks.computeIfAbsent(at, key -> new Block());
	}

	/** Shown to every player in the world. */
	public void playEffect(Location location, Effect effect, int data) {
		server.showEffect(effect, location, data, null);
	}
}
