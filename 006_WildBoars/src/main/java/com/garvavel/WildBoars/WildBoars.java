package com.garvavel.WildBoars;

import java.util.HashMap;

import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class WildBoars extends JavaPlugin implements Listener {
	
	PluginDescriptionFile pdf;
	FileConfiguration config;

	//Variable for toggles
	boolean tc;
	boolean tu;
	boolean tp;
	
	//HashMap to tell who is being attacked
	HashMap<Player, EntityType> isPassive = new HashMap<Player, EntityType>();
	HashMap<Entity, Integer> avoidSpamming = new HashMap<Entity, Integer>();
	
	public void onEnable(){
		
		getLogger().info("Using config from 1.3.2_4? Then delete it to receive new features!");
		
		pdf = this.getDescription();
		config = getConfig();
		
		//Toggles
		config.addDefault("Toggle.Prevent-Attack-with-Wheat", true);
		config.addDefault("Toggle.Always-Agressive", false);
		config.addDefault("Toggle.Chance-of-aggresion", false);
		config.addDefault("Toggle.Attack-until-death", true);
		
		//pig
		config.addDefault("PIG.Enabled", true);
		config.addDefault("PIG.Hearts-per-hit", 1.5);
		config.addDefault("PIG.Height-to-hit-players", 4);
		config.addDefault("PIG.Bypass-always-aggro", false);
		
		//cow
		config.addDefault("COW.Enabled", true);
		config.addDefault("COW.Hearts-per-hit", 2);
		config.addDefault("COW.Height-to-hit-players", 5);
		config.addDefault("COW.Bypass-always-aggro", false);
				
		//chicken
		config.addDefault("CHICKEN.Enabled", true);
		config.addDefault("CHICKEN.Hearts-per-hit", 1);
		config.addDefault("CHICKEN.Height-to-hit-players", 3);
		config.addDefault("CHICKEN.Bypass-always-aggro", false);
		
		//sheep 
		config.addDefault("SHEEP.Enabled", true);
		config.addDefault("SHEEP.Hearts-per-hit", 2);
		config.addDefault("SHEEP.Height-to-hit-players", 3);
		config.addDefault("SHEEP.Bypass-always-aggro", false);
		
		//squid
		config.addDefault("SQUID.Enabled", true);
		config.addDefault("SQUID.Hearts-per-hit", 0.5);
		config.addDefault("SQUID.Height-to-hit-players", 0);
		config.addDefault("SQUID.Bypass-always-aggro", false);
		
		//Villager
		config.addDefault("VILLAGER.Enabled", true);
		config.addDefault("VILLAGER.Hearts-per-hit", 4);
		config.addDefault("VILLAGER.Height-to-hit-players", 1);
		config.addDefault("VILLAGER.Bypass-always-aggro", false);
		
		//Mooshroom
		config.addDefault("MUSHROOM_COW.Enabled", true);
		config.addDefault("MUSHROOM_COW.Hearts-per-hit", 20);
		config.addDefault("MUSHROOM_COW.Height-to-hit-players", 6);
		config.addDefault("MUSHROOM_COW.Bypass-always-aggro", false);
		
		// Copying defaults and saving writes any missing keys into the file but keeps values the
		// admin already set.
		config.options().copyDefaults(true);
		saveConfig();
		
		//Setting up toggle variables
		tc = config.getBoolean("Toggle.Chance-of-aggresion");
		tu = config.getBoolean("Toggle.Attack-until-death");
		tp = config.getBoolean("Toggle.Prevent-Attack-with-Wheat");
		
		//Continous attack
		if(config.getBoolean("Toggle.Always-Agressive")) {
			// Runs startAttack every 20 ticks (one second), first run one second after enable.
			getServer().getScheduler().scheduleSyncRepeatingTask(this,
					new Runnable() {
						@Override
						public void run() {
							startAttack();
							
						}
					}, 20L, 20L);
		}
		
		getServer().getPluginManager().registerEvents(this, this);
		getLogger().info(pdf.getName() + " version " + pdf.getVersion() + " has been enabled!");
	}
	
	public void onDisable(){
		getLogger().info(pdf.getName() + " version " + pdf.getVersion() + " has been disabled!");	
	}
	
	//Passive Mobs attack: PIG, COW, CHICKEN, SHEEP, SQUID, VILLAGER, MUSHROOM_COW
	@EventHandler
	public void onPigAttack(EntityDamageByEntityEvent event) {
		if(event.getDamager().getType().toString() == "PLAYER") { //Check if player
			debug("Is a player!");
			if(((Player) event.getDamager()).hasPermission("wildboars.effected")) {
				debug("Has permission!");
					if(isAccepted(event.getEntity().getType().toString())) { //Checks to see if it is an accepted entity
						debug("Is accepted!");
							// Mobs already in avoidSpamming are mid-attack, so a hit on them does
							// not start a second chain.
							if(!avoidSpamming.containsKey(event.getEntity())) {
								debug("Avoided spamming!");
								passiveAttack((Player) event.getDamager(), event.getEntity());
							}							
					}
			}
		}
		}
	
	public void passiveAttack(Player player, Entity mob) {
		if(chance()) { //Chance
			debug("Chance is true!");
			if(!prevent(player)) {//Checks to see if the player uses wheat
				debug("Prevent is false!");
				// Config keys are prefixed with the entity type name, e.g. "PIG.Enabled".
				if(config.getBoolean(mob.getType() + ".Enabled") == true) { //Make sure this animal can hit, checks to see if mob is disabled in config
					debug("Is enabled!");
					// Only the key matters: the map is used as a set of attacking mobs, and
					// containsKey works with the null value.
					avoidSpamming.put(mob, null);
					
					mob.teleport(player);
					for(Player allPlayers : player.getWorld().getPlayers()) { //Make sure each player in the world sees the animal party trick
						allPlayers.playEffect(mob.getLocation(), Effect.POTION_BREAK, 9);
					}
					
					final Entity completeMob = mob; //Final copies for use in the delayed task
					final Player completePlayer = player;
					// Integer division, e.g. PIG 4 / 4 = 1, COW 5 / 4 = 1, CHICKEN 3 / 4 = 0 (no
					// lift).
					Integer height = config.getInt(mob.getType() + ".Height-to-hit-players") / 4; //Configured height divided by 4 gives the upward velocity
					// The entry exists only while damage() runs, so the death handler names the
					// mob only for a death caused by this hit.
					isPassive.put(player, mob.getType()); //Remember the attacking mob type for the death message
					player.damage((int) Math.round(config.getDouble(mob.getType() + ".Hearts-per-hit"))); //Deal that damage
					Vector victor = player.getVelocity(); //Gets the velocity
					Vector newVictor = victor.add(new Vector(0, height, 0)); //Changes the velocity
					player.setVelocity(newVictor); //Launches player
					isPassive.remove(player);
					
					// With attack-until-death the mob stays marked and check() runs 30 ticks (1.5
					// s) later to decide whether to hit again; otherwise the mark is cleared at
					// once.
					if(tu) {
						getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
							@Override
							public void run() {
								check(completeMob, completePlayer);	
							}
						} , 30L);
					} else {
						avoidSpamming.remove(completeMob);
					}
					
				}
			}
		}
	}
	
	//Kills messages
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event) {
		Player p = event.getEntity(); //Victim
		if(isPassive.containsKey(p)) { //isPassive contains victim
			String name = isPassive.get(p).toString(); //Gets name of mob as string
			name = name.toLowerCase(); //Make lowercase
			// E.g. "MUSHROOM_COW" becomes "mushroom cow", then "a mushroom cow" below.
			if(name.contains("_")) {name = name.replace("_", " ");} //Makes mushroom cows look good
			
			if(name.startsWith("a") ||
					name.startsWith("e") ||
					name.startsWith("i") ||
					name.startsWith("o") ||
					name.startsWith("u")) {
				name = "an " + name;
			} else {
				name = "a " + name;
			} //Fancy beginning letter code
			
			String dm = p.getName() + " was killed by " + name;
			event.setDeathMessage(dm);
		}
	}
	
	/**
	 * Continues the chain while both are alive and within 5 blocks; every other outcome unmarks
	 * the mob so it can start a new attack later. Before attacking again it is unmarked too, and
	 * passiveAttack marks it again only if that attack goes ahead.
	 */
	public void check(Entity e, Player p) {
		if(!e.isDead()) { //If entity is not dead
			if(!p.isDead()) {//If player is not dead
				if(p.getLocation().distance(e.getLocation()) < 5) { //Within range
					avoidSpamming.remove(e);
					passiveAttack(p, e);	//Attack                          
				} else { //Out of range
					avoidSpamming.remove(e);
				}
			} else { //Player is dead
				avoidSpamming.remove(e);
			}
		} else { //Entity is dead
			avoidSpamming.remove(e);
		}
	}
	
	public void startAttack() {
		for(Player p : getServer().getOnlinePlayers()) { //Loops through online players
			if(p.hasPermission("wildboars.effected")) { //Checks players permissions
				// Half-sizes of the search box, matching the 5 block range used in check().
				for(Entity e : p.getNearbyEntities(5, 5, 5)) { //Loops through nearby entities
					if(isAccepted(e.getType().toString())) { //Checks to see if they are accepted
						// Mobs with the bypass flag only attack when hit, never from this scan.
						if(!config.getBoolean(e.getType().toString() + ".Bypass-always-aggro")) { //Can be bypassed
							if(!avoidSpamming.containsKey(e)) {
								passiveAttack(p, e); // Attack
							} //Checks to make sure it doesnt spam
						} //Bypass
					} //isAccepted
				} //For each
			} //Permission
		} //For each
	} //Method
	
	public boolean isAccepted (String s) {
		if(s == "PIG") {return true;}
		if(s == "COW") {return true;}
		if(s == "CHICKEN") {return true;}
		if(s == "SHEEP") {return true;}
		if(s == "SQUID") {return true;}
		if(s == "VILLAGER") {return true;}
		if(s == "MUSHROOM_COW") {return true;}
		else {return false;}
	}
	public boolean chance() {
		if(!tc) {return true;}
		// With the toggle on, about half of the attacks go ahead.
		if(Math.random() >= 0.5) {
			return true;
			} else {
				return false;
				}
	}
	/**
	 * Each blocked attack uses up one wheat from the first stack found.
	 */
	public boolean prevent(Player p) { //true it prevents, false if it doesnt
		if(!tp) {return false;}
		if(p.getInventory().contains(Material.WHEAT)) {
			int wheat = p.getInventory().first(Material.WHEAT);
			ItemStack stack = p.getInventory().getItem(wheat);
			// A last single item is turned into air instead of being left as a zero-size stack.
			if(stack.getAmount() == 1) {
				stack.setAmount(0);
				stack.setType(Material.AIR);
			} else {
				if(stack.getAmount()==0) {
					stack.setAmount(0);
					stack.setType(Material.AIR);
				} else {
				stack.setAmount((stack.getAmount()-1));
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	//For debugging
	public void debug(String s ) {
		getLogger().info("Debug: " + s);
	}
}
