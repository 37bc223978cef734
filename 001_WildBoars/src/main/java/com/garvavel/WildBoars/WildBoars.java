/*
 * Makes the listed passive mobs fight back when a player hits them: the hit is cancelled and
 * applied to the mob directly, then the mob paths toward the player, deals the configured damage
 * and pushes the player upward. onEnable writes per-mob defaults and toggles to the config, caches
 * four toggles, and can schedule startAttack every 20 ticks so nearby mobs attack unprovoked.
 * avoidSpamming marks mobs already in an attack chain so new hits and the sweep do not start a
 * second chain, and check continues or ends each chain after the configured delay. isPassive lets
 * onPlayerDeath name the mob that dealt a fatal hit.
 */
package com.garvavel.WildBoars;

import java.util.HashMap;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.entity.CraftLivingEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.WaterMob;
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
	
	boolean toggleChance, toggleUntilDeath, togglePrevent, toggleEffect;
	
	/**
	 * Holds the attacking mob type only while passiveAttack's damage call runs, so a death caused
	 * by that hit can be attributed to the mob.
	 */
	HashMap <Player, EntityType> isPassive = new HashMap<>();
	/**
	 * Keys are the mobs in an attack chain; values are always null and only key presence is
	 * checked.
	 */
	HashMap <Entity, Integer> avoidSpamming = new HashMap<>();	
	String[] allPassive = {"BAT", "CHICKEN", "COW", "MUSHROOM_COW", "PIG", "SHEEP", "SQUID", "VILLAGER"};
	
	public void onEnable(){
        getLogger().info("Using config from 1.3.2_4? Then delete it to receive new features!");
        pdf = this.getDescription();
		config = getConfig();
		for (String type : allPassive){
			config.addDefault(	type + ".Enabled", true);			
			config.addDefault( 	type + ".Hearts-per-hit", 1.5);
			config.addDefault( 	type + ".Height-to-hit-players", 4);			
			config.addDefault( 	type + ".Bypass-always-aggro", false);
			config.addDefault( 	type + ".Time-Between-Attacks", 1.5);
		}
	    config.addDefault( "Toggle.Prevent-Attack-with-Wheat", true);
	    config.addDefault( "Toggle.Potion-Effect", false);
	    config.addDefault( "Toggle.Always-Agressive", false);
	    config.addDefault( "Toggle.Chance-of-aggresion", false);
	    config.addDefault( "Toggle.Attack-until-death", true);
	    
		// Writes missing keys into the saved file while keeping values the file already has.
		config.options().copyDefaults(true);
		saveConfig();
		
		toggleChance = config.getBoolean("Toggle.Chance-of-aggresion");
		toggleUntilDeath = config.getBoolean("Toggle.Attack-until-death");
		togglePrevent = config.getBoolean("Toggle.Prevent-Attack-with-Wheat");
		toggleEffect = config.getBoolean("Toggle.Potion-Effect");
		// The sweep first runs 20 ticks after enabling, then repeats every 20 ticks.
		if (config.getBoolean("Toggle.Always-Agressive")){
			getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
				@Override
				public void run(){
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
	
	@EventHandler
	public void onCreatureAttack (EntityDamageByEntityEvent event){
		// The damager is cast to Player only after its type is checked; players with the
		// wildboars.overide permission never provoke a counterattack.
		if (event.getDamager().getType().toString() == "PLAYER" && !((Player) event.getDamager()).hasPermission("wildboars.overide")){
			if (isAccepted(event.getEntity().getType().toString())){
				int damage = event.getDamage();
				event.setCancelled(true);
				((LivingEntity) event.getEntity()).damage(damage);
				// A mob already marked is in a running chain, so only the damage is applied.
				if (!avoidSpamming.containsKey(event.getEntity())){
					passiveAttack((Player) event.getDamager(), event.getEntity());
				}
			}
		}
	}
	
	public void passiveAttack(final Player player, final Entity mob){ 
		// Because of short-circuiting, prevent runs and uses up wheat only when chance has already
		// passed.
		if (chance() && !prevent(player)){		
			if (config.getBoolean(mob.getType() + ".Enabled")){
				// Water mobs attack only when the player stands in a water block.
				if (!(mob instanceof WaterMob) || (mob instanceof WaterMob && 
						player.getWorld().getBlockAt(player.getLocation()).getType().equals(Material.WATER))){
					avoidSpamming.put(mob, null);
				    walkTo((LivingEntity) mob, player.getLocation(), 0.5F);
				    if (toggleEffect){
				    	player.getWorld().playEffect(mob.getLocation(), Effect.POTION_BREAK, 9);
				    }				    
				    // Integer division: the default 4 gives an upward push of 1, any setting below
				    // 4 gives 0, and 7 also gives 1.
				    Integer height = config.getInt(mob.getType() + ".Height-to-hit-players") / 4;
				    
				    // The mark is removed right after the damage call, so only a death from this
				    // hit gets the custom message.
				    isPassive.put(player, mob.getType());
				    // Damage is dealt in whole points, so a fractional value such as 1.5 is rounded.
				    player.damage((int) Math.round(config.getDouble(mob.getType() + ".Hearts-per-hit")));
				    Vector victor = player.getVelocity();
				    Vector newVictor = victor.add(new Vector(0, height, 0));
				    player.setVelocity(newVictor);
				    isPassive.remove(player);
				    
				    // Seconds become ticks, so 1.5 gives 30; settings below 0.05 truncate to 0 and
				    // are raised to 1 tick.
				    long lengthBetweenAttacks = (long) (config.getDouble(mob.getType() + ".Time-Between-Attacks") * 20);
				    if (lengthBetweenAttacks == 0){
				    	lengthBetweenAttacks = 1;
				    }
				    
				    // With chaining off, the mob is unmarked at once so the player's next hit can
				    // trigger it again.
				    if (toggleUntilDeath){
				    	getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
				    		@Override
				    		public void run(){
				    			check(mob, player);
				    			}
						}, lengthBetweenAttacks);
						} else {
				    		avoidSpamming.remove(mob);
				    	}
				    }
	    		}
	    	}
	    }

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event){
		Player p = event.getEntity();
		if (isPassive.containsKey(p)){
			// The type becomes a readable phrase, so MUSHROOM_COW yields "a mushroom cow", and a
			// name starting with a vowel gets "an".
			String name = isPassive.get(p).toString();
			name = name.toLowerCase();
			if (name.contains("_")){
				name = name.replace("_", " ");
			}
			if (name.startsWith("a") || name.startsWith("e") || name.startsWith("i") || name.startsWith("o") || name.startsWith("u")){
				name = "an "+name;
			} else {
				name = "a "+name;
			}					
			String dm = p.getName() + " was killed by " + name;
			event.setDeathMessage(dm);
		}
	}
	
	/**
	 * The next attack in a chain happens only while both are alive and within 5 blocks. Otherwise
	 * the mob is released from avoidSpamming. Before a next attack it is released too, and marked
	 * again only if that attack goes ahead.
	 */
	public void check(Entity e, Player p){
		if (!e.isDead()){
			if (!p.isDead()){				    
				if (p.getLocation().distance(e.getLocation()) < 5){			    			
					avoidSpamming.remove(e);
					passiveAttack(p, e);
				} else {
					avoidSpamming.remove(e);
				}
			} else {
				avoidSpamming.remove(e);
			}
		} else {
			avoidSpamming.remove(e);
		}
	}
		
	public void startAttack(){
		for (Player p : getServer().getOnlinePlayers()){
			if (!p.hasPermission("wildboars.overide")){
				// Checks a 5-block box around each player; mob types whose Bypass-always-aggro is
				// true are skipped.
				for (Entity e : p.getNearbyEntities(5, 5, 5) ){
					if (isAccepted(e.getType().toString())){
						if (!config.getBoolean(e.getType().toString() + ".Bypass-always-aggro")){						
							if (!avoidSpamming.containsKey(e)){										
								passiveAttack(p, e);
							}
						}					
					}
				}
			}
		}		
	}
	
	public boolean isAccepted(String s){
		if (s == "PIG"){
			return true;
		} else if (s == "COW"){
			return true;
		} else if (s == "CHICKEN"){
			return true;
		} else if (s == "SHEEP"){
			return true;
		} else if (s == "SQUID"){
			return true;
		} else if (s == "VILLAGER"){
			return true;
		} else if (s == "MUSHROOM_COW"){
			return true;
		} else if (s == "BAT"){
			return true;
		}
		return false;
	}
	
	public boolean chance () {
		if (!toggleChance) return true;
		// When the toggle is on, each attack has about a 50% chance to go ahead.
		if (Math.random() >= .5) return true;
		return false;
	}
	
	public boolean prevent(Player p){
		if (!togglePrevent) return false;
		// One wheat is taken from the first slot that holds wheat, and the slot is cleared when it
		// held one; returning true cancels the attack.
		if (p.getInventory().contains(Material.WHEAT)){
			int wheat = p.getInventory().first(Material.WHEAT);
			ItemStack stack = p.getInventory().getItem(wheat);
			if (stack.getAmount() <= 1){
				p.getInventory().clear(wheat);
			} else {
				stack.setAmount(stack.getAmount() - 1);
			}
			return true;
		}
		return false;
	}
	
    // Moves the mob toward the location using the server's native pathfinding.
    private boolean walkTo(LivingEntity livingEntity, Location l, float speed) {
        // passiveAttack ignores the returned value.
        return ((CraftLivingEntity) livingEntity).getHandle().getNavigation().a(l.getX(), l.getY(), l.getZ(), speed);
    }

}
