/*
 * A Bukkit plugin that makes listed passive mobs hit back at players who strike them. A player's
 * hit, or with always-aggressive on a repeating scan of mobs within 5 blocks, leads to
 * passiveAttack, which teleports the mob onto the player, deals configured damage and pushes the
 * player upward. The mob is held in avoidSpamming while an attack chain runs. With
 * attack-until-death on, check re-runs the attack every 30 ticks until the pair separates or one
 * side dies.
 */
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
	boolean tc;
	boolean tu;
	boolean tp;
	/**
	 * Holds a player's attacking mob type only while passiveAttack calls damage, so onPlayerDeath
	 * can name the mob.
	 */
	HashMap<Player,EntityType> isPassive=new HashMap<Player, EntityType>();
	/**
	 * Used as a set of mobs mid-attack (values are null), checked before starting a new attack.
	 */
	HashMap<Entity, Integer> avoidSpamming = new HashMap<Entity, Integer>();
	
	@Override
	public void onEnable(){
		getLogger().info("Using config from 1.3.2_4? Then delete it to receive new features!");
		//Here we log to the console on startup
		//Also for ease of use we will load this description early
		pdf=this.getDescription();
		// Defaults are registered and then copied into the saved file, so keys missing from an
		// older config are added without overwriting set values.
		config=this.getConfig();
		config.addDefault("Toggle.Prevent-Attack-with-Wheat" , true);
		config.addDefault("Toggle.Always-Agressive",false);
		config.addDefault("Toggle.Chance-of-aggresion",false);
		config.addDefault("Toggle.Attack-until-death",true);
		config.addDefault("PIG.Enabled", true);
		config.addDefault("PIG.Hearts-per-hit",1.5);
		config.addDefault("PIG.Height-to-hit-players",4);
		config.addDefault("PIG.Bypass-always-aggro",false);
		config.addDefault("COW.Enabled", true);
		config.addDefault("COW.Hearts-per-hit",2);
		config.addDefault("COW.Height-to-hit-players",5);
		config.addDefault("COW.Bypass-always-aggro",false);
		config.addDefault("CHICKEN.Enabled", true);
		config.addDefault("CHICKEN.Hearts-per-hit",1);
		config.addDefault("CHICKEN.Height-to-hit-players",3);
		config.addDefault("CHICKEN.Bypass-always-aggro",false);
		config.addDefault("SHEEP.Enabled", true);
		config.addDefault("SHEEP.Hearts-per-hit",2);
		config.addDefault("SHEEP.Height-to-hit-players",3);
		config.addDefault("SHEEP.Bypass-always-aggro",false);
		config.addDefault("SQUID.Enabled", true);
		config.addDefault("SQUID.Hearts-per-hit",0.5);
		config.addDefault("SQUID.Height-to-hit-players",0);
		config.addDefault("SQUID.Bypass-always-aggro",false);
		config.addDefault("VILLAGER.Enabled", true);
		config.addDefault("VILLAGER.Hearts-per-hit",4);
		config.addDefault("VILLAGER.Height-to-hit-players",1);
		config.addDefault("VILLAGER.Bypass-always-aggro",false);
		config.addDefault("MUSHROOM_COW.Enabled", true);
		config.addDefault("MUSHROOM_COW.Hearts-per-hit",20);
		config.addDefault("MUSHROOM_COW.Height-to-hit-players",6);
		config.addDefault("MUSHROOM_COW.Bypass-always-aggro",false);
		config.options().copyDefaults(true);
		this.saveConfig();
		// These three toggles are read once here, while per-mob keys are read on each attack.
		tc=config.getBoolean("Toggle.Chance-of-aggresion");
		tu=config.getBoolean("Toggle.Attack-until-death");
		tp=config.getBoolean("Toggle.Prevent-Attack-with-Wheat");
		if(config.getBoolean("Toggle.Always-Agressive")==true){
			// The scan first runs after 20 ticks and then every 20 ticks.
			getServer().getScheduler().scheduleSyncRepeatingTask( this , new Runnable() {
				public void run(){
					startAttack();
				}
			}, 20L, 20L); 
		}
		getServer().getPluginManager().registerEvents(this, this);
		getLogger().info(pdf.getName()+" version "+pdf.getVersion()+" has been enabled!");
	}

	@Override
	public void onDisable() {
		getLogger().info(pdf.getName()+" version "+pdf.getVersion()+" has been disabled!");
	}
	
	@EventHandler
	public void onPigAttack(EntityDamageByEntityEvent event){
		// Only a player's hit counts, and players with the wildboars.overide permission never
		// trigger a counterattack.
		if(event.getDamager().getType().toString()=="PLAYER"){
			if(!((Player) event.getDamager()).hasPermission("wildboars.overide")){
				if(isAccepted(event.getEntity().getType().toString())){
					if(!avoidSpamming.containsKey(event.getEntity())){
						passiveAttack((Player) event.getDamager(), event.getEntity());
					}
				}
			}
		}
	}
	
	public void passiveAttack(Player player, Entity mob){
			// Order matters: prevent may consume wheat, so it runs only after the chance roll
			// passes.
			if(chance()){
				if(!prevent(player)){
					if(config.getBoolean(mob.getType()+".Enabled")){
						// Marked before teleporting so hits and scans during the attack don't
						// start a second chain on this mob.
						avoidSpamming.put(mob,null);
						mob.teleport(player);
						for(Player allPlayers : player.getWorld().getPlayers()){
							allPlayers.playEffect(mob.getLocation(), Effect.POTION_BREAK, 9);
						}
							// Integer division of the configured height: PIG 4 gives 1, CHICKEN 3
							// gives 0, MUSHROOM_COW 6 gives 1.
							Integer height = config.getInt(mob.getType()+".Height-to-hit-players")/4;
							isPassive.put(player, mob.getType());
							// Hearts are rounded to whole damage points: 1.5 becomes 2 and 0.5
							// becomes 1.
							player.damage((int) Math.round(config.getDouble(mob.getType()+".Hearts-per-hit")));
							Vector victor=player.getVelocity();
							// Adds the upward push to the player's current velocity, keeping any
							// sideways motion.
							Vector newVictor=victor.add(new Vector(0,height,0));
							player.setVelocity(newVictor);
							isPassive.remove(player);
							if(tu){
								getServer().getScheduler().scheduleSyncDelayedTask(this,new Runnable() {
									public void run(){
										check(mob,player);	
									}
								},30L);
							}else{
								// Without attack-until-death the mob is released at once after a
								// single hit.
								avoidSpamming.remove(mob);
							}
						}
					}
				}
			}
	
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event){
		Player p = event.getEntity();
		if(isPassive.containsKey(p)){
			// The stored type becomes a readable name, e.g. MUSHROOM_COW gives "mushroom cow" and
			// then "a mushroom cow".
			String name = isPassive.get(p).toString();
			name=name.toLowerCase();
			if(name.contains("_")){
				name=name.replace("_", " ");
			}if(name.startsWith("a") || name.startsWith("e") || name.startsWith("i") || name.startsWith("o") || name.startsWith("u")){
				name="an "+name;
			}else{
				name="a "+name;
			}
			String dm=p.getName()+" was killed by "+name;
			event.setDeathMessage(dm);
		}
	}
	
	/**
	 * Ends the chain and frees the mob when either side is dead or they are 5 blocks or more
	 * apart; otherwise frees it and attacks again, which marks it again only if the attack goes
	 * ahead.
	 */
	public void check(Entity e, Player p){
		if(!e.isDead()){
			if(!p.isDead()){
				if(p.getLocation().distance(e.getLocation())<5){
					avoidSpamming.remove(e);
					passiveAttack(p,e);
				}else{
					avoidSpamming.remove(e);
				}
			}else{
				avoidSpamming.remove(e);
			}
		}else{
			avoidSpamming.remove(e);
		}
	}
	
	/**
	 * Mobs whose Bypass-always-aggro key is true are skipped here but still strike back when hit
	 * directly.
	 */
	public void startAttack(){
		for(Player p : getServer().getOnlinePlayers()){
			if(!p.hasPermission("wildboars.overide")){
				for(Entity e : p.getNearbyEntities(5,5,5)){
					if(isAccepted(e.getType().toString())){
						if(!config.getBoolean(e.getType().toString()+".Bypass-always-aggro")){
							if(!avoidSpamming.containsKey(e)){
								passiveAttack(p, e);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Compares the type name with the seven types that have config defaults; a new type also needs
	 * its config keys.
	 */
	public boolean isAccepted(String s){
		if(s=="PIG"){return true;}
		if(s=="COW"){return true;}
		if(s=="CHICKEN"){return true;}
		if(s=="SHEEP"){return true;}
		if(s=="SQUID"){return true;}
		if(s=="VILLAGER"){return true;}
		if(s=="MUSHROOM_COW"){return true;}
		// Add others here
		return false;
	}
	
	/**
	 * With the chance toggle off every attack proceeds, and with it on a roll of 0.5 or more
	 * passes, about half of them.
	 */
	public boolean chance() {
		if(!tc){return true;}
		if (Math.random()>=0.5) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * True means the attack is cancelled, and it costs one wheat from the first slot that holds
	 * wheat.
	 */
	public boolean prevent(Player p){
		if(!tp){return false;}
		if(p.getInventory().contains(Material.WHEAT)){
			int wheat=p.getInventory().first(Material.WHEAT);
			ItemStack stack = p.getInventory().getItem(wheat);
			// A stack of one is cleared from the slot rather than set to zero.
			if(stack.getAmount()<=1){
				p.getInventory().clear(wheat);
			}else{
				stack.setAmount(stack.getAmount()-1);
			}
			return true;
		}else{
			return false;
		}
	}
}
