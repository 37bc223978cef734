/*
 * Makes passive mobs strike back when a player hits them, with per-type settings read from the
 * plugin config. onEnable writes the defaults and registers this class as its own listener. Each
 * damage event goes through onPigAttack, which filters by damager and victim type and passes
 * matching pairs to passiveAttack. passiveAttack reads the shared config for the chance toggle,
 * the per-type switch, the damage and the lift.
 */
package com.garvavel.WildBoars;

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
	/**
	 * Set in onEnable and read again by onDisable for the name and version.
	 */
	PluginDescriptionFile pdf;
	FileConfiguration config;
	@Override
	public void onEnable(){
		getLogger().info("Using config from 1.3.2_2? Then delete it to receive new features!");
		pdf = this.getDescription();
		config = this.getConfig();
		// Keys are grouped under each entity type name, matching the mob.getType() prefix that
		// passiveAttack builds.
		config.addDefault("Toggle.Chance-of-aggresion", true);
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
		// Only missing keys get default values, so values already in the saved file are kept when
		// it is written back.
		config.options().copyDefaults(true);
		this.saveConfig();
		this.getServer().getPluginManager().registerEvents(this, this);
		this.getLogger().info(pdf.getName() + " version " + pdf.getVersion() + " has been enabled!");
	}
	
	@Override
	public void onDisable(){
		// Relies on onEnable having run first, since pdf is only assigned there.
		this.getLogger().info(pdf.getName() + " version " + pdf.getVersion() + " has been disabled!");
	}

	/**
	 * Checks whether the damager is a player and the victim is one of seven types, then hands both
	 * to passiveAttack.
	 */
	@SuppressWarnings("unused")
	@EventHandler
	public void onPigAttack(EntityDamageByEntityEvent event){
		if (event.getDamager().getType().toString() == "PLAYER"){
			if (event.getEntity().getType().toString() == "PIG"){
				passiveAttack((Player) event.getDamager(), event.getEntity());
			}
			else if (event.getEntity().getType().toString() == "COW"){
				passiveAttack((Player) event.getDamager(), event.getEntity());
			}
			else if (event.getEntity().getType().toString() == "CHICKEN"){
				passiveAttack((Player) event.getDamager(), event.getEntity());
			}
			else if (event.getEntity().getType().toString() == "SHEEP"){
				passiveAttack((Player) event.getDamager(), event.getEntity());
			}
			else if (event.getEntity().getType().toString() == "SQUID"){
				passiveAttack((Player) event.getDamager(), event.getEntity());
			}
			else if (event.getEntity().getType().toString() == "VILLAGER"){
				passiveAttack((Player) event.getDamager(), event.getEntity());
			}
			else if (event.getEntity().getType().toString() == "MUSHROOM_COW"){
				passiveAttack((Player) event.getDamager(), event.getEntity());
			}
		}
	}
	/**
	 * Both branches do the same retaliation; when the toggle is on, a coin flip gates it, and when
	 * it is off, every enabled hit retaliates.
	 */
	@SuppressWarnings("unused")
	public void passiveAttack(Player player, Entity mob){
		if (config.getBoolean("Toggle.Chance-of-aggresion")){
			// Math.random() is in [0, 1), so this passes about half the time.
			if (Math.random() >= 0.5){
				// A type whose Enabled key is false or absent never retaliates.
				if (config.getBoolean(mob.getType() + ".Enabled")){
					// Moving the mob onto the player places the effect below at the player's
					// position for every player in that world.
					mob.teleport(player);
					for (Player allPlayers : player.getWorld().getPlayers()){
						allPlayers.playEffect(mob.getLocation(), Effect.POTION_BREAK, 9);
					}
					// Configured height is scaled down to an upward velocity
					Integer height = config.getInt(mob.getType() + ".Height-to-hit-players") /4;
					// The configured value is rounded before the cast, so 1.5 becomes 2 and 0.5
					// becomes 1.
					player.damage((int) Math.round(config.getDouble(mob.getType() + ".Hearts-per-hit")));
					Vector victor = player.getVelocity();
	         Vector newVictor = victor.add(new Vector(0, height, 0));
	         player.setVelocity(newVictor);
				}
			}
		}
		else {
			if (config.getBoolean(mob.getType() + ".Enabled")){
				mob.teleport(player);
				for (Player allPlayers : player.getWorld().getPlayers()){
					allPlayers.playEffect(mob.getLocation(), Effect.POTION_BREAK, 9);
				}
				// Configured height is scaled down to an upward velocity
				Integer height = config.getInt(mob.getType() + ".Height-to-hit-players") /4;
				player.damage((int) Math.round(config.getDouble(mob.getType() + ".Hearts-per-hit")));
				Vector victor = player.getVelocity();
         Vector newVictor = victor.add(new Vector(0, height, 0));
         player.setVelocity(newVictor);
			}
		}
	}
}
