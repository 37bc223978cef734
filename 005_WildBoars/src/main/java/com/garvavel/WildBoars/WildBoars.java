/*
 * Makes passive animals and villagers strike back at players who hit them. The damage handler
 * passes the attacking player and the mob to passiveAttack, which teleports the mob onto the
 * player, shows a particle effect to every player in that world, damages the player and pushes
 * them upward. With the until-death toggle on, the mob goes into avoidSpamming and a task 30 ticks
 * later calls check, which releases it and may call passiveAttack again. Per-mob settings sit
 * under the entity type name, such as COW.Enabled.
 */
package com.garvavel.WildBoars;

import java.util.HashSet;

import org.bukkit.Effect;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class WildBoars extends JavaPlugin implements Listener {
	PluginDescriptionFile pdf;
	FileConfiguration config;
	/**
	 * tc mirrors Toggle.Chance-of-aggresion and tu mirrors Toggle.Attack-until-death; both are
	 * read only in onEnable.
	 */
	boolean tc;
	boolean tu;
	// Mobs in a running attack-until-death chain; a hit on one of them starts no second chain.
	HashSet<Entity> avoidSpamming = new HashSet<Entity>();
	@Override
	public void onEnable() {
		getLogger().info("Using config from 1.3.2_2? Then delete it to receive new features!");
		pdf = getDescription();
		config = getConfig();
		config.addDefault("Toggle.Chance-of-aggresion", true);
		config.addDefault("Toggle.Attack-until-death", true);	
		config.addDefault("PIG.Enabled", true);
		config.addDefault("PIG.Hearts-per-hit", 1.5);
		config.addDefault("PIG.Height-to-hit-players", 4);
		config.addDefault("COW.Enabled", true);
		config.addDefault("COW.Hearts-per-hit", 2);
		config.addDefault("COW.Height-to-hit-players", 5);
		config.addDefault("CHICKEN.Enabled", true);
		config.addDefault("CHICKEN.Hearts-per-hit", 1);
		config.addDefault("CHICKEN.Height-to-hit-players", 3);
		config.addDefault("SHEEP.Enabled", true);
		config.addDefault("SHEEP.Hearts-per-hit", 2);
		config.addDefault("SHEEP.Height-to-hit-players", 3);
		config.addDefault("SQUID.Enabled", true);
		config.addDefault("SQUID.Hearts-per-hit", 0.5);
		config.addDefault("SQUID.Height-to-hit-players", 0);		
		config.addDefault("VILLAGER.Enabled", true);
		config.addDefault("VILLAGER.Hearts-per-hit", 4);
		config.addDefault("VILLAGER.Height-to-hit-players", 1);
		config.addDefault("MUSHROOM_COW.Enabled", true);
		config.addDefault("MUSHROOM_COW.Hearts-per-hit", 20);
		config.addDefault("MUSHROOM_COW.Height-to-hit-players", 6);		
		// Copying defaults and then saving writes any missing keys into the config file while
		// keeping values already there.
		config.options().copyDefaults(true);
		saveConfig();
		// Read after the defaults are in place, so a missing toggle comes back as true.
		tc = config.getBoolean("Toggle.Chance-of-aggresion");
		tu = config.getBoolean("Toggle.Attack-until-death");
		// Registering this class as a listener is what routes damage events to onPigAttack.
		getServer().getPluginManager().registerEvents(this, this);
		getLogger().info(pdf.getName()+" version "+pdf.getVersion()+" has been enabled!");
	} 
	
	@Override
	public void onDisable() {
		getLogger().info(pdf.getName()+" version "+pdf.getVersion()+" has been disabled!");
	}
	
	@EventHandler
	public void onPigAttack(EntityDamageByEntityEvent event) {
		// Only hits by a player on a mob that is not already in a chain go on; the Player casts
		// below rely on this type check.
		if (event.getDamager().getType().toString() == "PLAYER" && !avoidSpamming.contains(event.getEntity())) {
			if (event.getEntity().getType().toString() == "PIG") {
				passiveAttack((Player)event.getDamager(),event.getEntity());
			} else 
			if (event.getEntity().getType().toString() == "COW") {
				passiveAttack((Player)event.getDamager(),event.getEntity());
			} else 
			if (event.getEntity().getType().toString() == "CHICKEN") {
				passiveAttack((Player)event.getDamager(),event.getEntity());
			} else 
			if (event.getEntity().getType().toString() == "SHEEP") {
				passiveAttack((Player)event.getDamager(),event.getEntity());
			} else 
			if (event.getEntity().getType().toString() == "SQUID") {
				passiveAttack((Player)event.getDamager(),event.getEntity());
			} else 
			if (event.getEntity().getType().toString() == "VILLAGER") {
				passiveAttack((Player)event.getDamager(),event.getEntity());
			} else			
			if (event.getEntity().getType().toString() == "MUSHROOM_COW") {
				passiveAttack((Player)event.getDamager(),event.getEntity());
			} else 
				return;
		} else 
			return;
	}
	
	public void passiveAttack(final Player player, final Entity mob) {
		if (tc) {
			// Math.random returns a value in [0, 1), so about half of all hits start a
			// counterattack.
			if (Math.random()>= 0.5) {
				// The key is built from the type name, so a cow hit reads COW.Enabled.
				if (config.getBoolean(mob.getType()+".Enabled")) {
					mob.teleport(player);
					for(Player allPlayers : player.getWorld().getPlayers()) {
	                	allPlayers.playEffect(mob.getLocation(), Effect.POTION_BREAK, 9);
	                }
					// Integer division by 4 drops the remainder: COW's 5 gives 1, PIG's 4 gives 1
					// and CHICKEN's 3 gives 0, so chickens give no lift.
					Integer height = config.getInt(mob.getType()+".Height-to-hit-players") / 4;
					// The configured value is rounded to a whole number before damage: PIG's 1.5
					// gives 2 and SQUID's 0.5 gives 1.
					player.damage((int) Math.round(config.getDouble(mob.getType()+".Hearts-per-hit")));
				    Vector victor = player.getVelocity();
				    // Vector.add changes victor itself and returns it, so newVictor is the same
				    // vector with height added to y.
				    Vector newVictor = victor.add(new Vector(0, height, 0));
				    player.setVelocity(newVictor);
				    if (tu) {
				    	// The mob is marked before the task is scheduled, so player hits during
				    	// the 30 ticks start no second chain.
				    	avoidSpamming.add(mob);
				    	// strike again after 30 ticks if the pair is still close
				    	getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				    		@Override
				    		public void run() {
				    			check(mob, player);
				            }
					    }, 30L);
					}
				}
				else 
					return;
			} else 
				return;
		} else {
			// With the chance toggle off, every hit on an enabled mob triggers the same steps as
			// the branch above.
			if (config.getBoolean(mob.getType()+".Enabled")) {
				mob.teleport(player);
				for(Player allPlayers : player.getWorld().getPlayers()) {
                	allPlayers.playEffect(mob.getLocation(), Effect.POTION_BREAK, 9);
                }
				Integer height = config.getInt(mob.getType()+".Height-to-hit-players") / 4;
				player.damage((int) Math.round(config.getDouble(mob.getType()+".Hearts-per-hit")));
				Vector victor = player.getVelocity();
				Vector newVictor = victor.add(new Vector(0, height, 0));
				player.setVelocity(newVictor);
				if (tu) {
					avoidSpamming.add(mob);
					// strike again after 30 ticks if the pair is still close
					getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
		    			@Override
		    			public void run() {
		    				check(mob, player);
		    			}
				    }, 30L);
				}
			} else 
				return;
		}
	}
	
	public void check(Entity e, Player p) {
		// The chain continues only while both are alive and less than 5 blocks apart. The mob is
		// released here and marked again only if it strikes again.
		avoidSpamming.remove(e);
		// At 4.9 blocks apart the chain goes on; at exactly 5 blocks it stops.
		if (e.isDead() || p.isDead() || !(p.getLocation().distance(e.getLocation()) < 5)) {
			return;
		} else
			passiveAttack(p,e);
	}
}
