/*
 * Makes certain passive mobs strike back at a player who hits them, using per-type settings from
 * the plugin config. onEnable writes default settings and registers the listener. onPigAttack
 * filters player hits on the listed mob types and hands them to passiveAttack, which teleports the
 * mob onto the player, plays an effect, then damages and lifts the player. When the
 * attack-until-death toggle is on, passiveAttack schedules check, which repeats the attack while
 * both are alive and close, and avoidSpamming keeps each mob to one such chain. isPassive lets
 * onPlayerDeath replace the death message with the mob's name.
 */
package com.garvavel.WildBoars;

import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.Effect;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

/**
 * WildBoars is a Bukkit plugin that allows
 * normally passive mobs to hit players
 *
 */
public class WildBoars extends JavaPlugin implements Listener 
{

    PluginDescriptionFile pdf;
    FileConfiguration config;

    /**
     * Copies of the two Toggle settings, read once in onEnable, so edits to the file take effect
     * only on the next enable.
     */
    boolean tc, tu;

    // Holds the attacking mob type while a player is being hit, so a resulting death can name it
    HashMap<Player, EntityType> isPassive = new HashMap<Player, EntityType>();
    // Mobs in a running attack-until-death chain; a hit on one of them starts no second chain
    HashSet<Entity> avoidSpamming = new HashSet<Entity>();

    /**
     * Defaults are added only where a key is missing, and copyDefaults plus saveConfig writes them
     * into the file while keeping values already set there.
     */
    @Override
    public void onEnable() {

        getLogger().info("Using config from 1.3.2_2? Then delete it to receive new features!");
        pdf = this.getDescription();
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
        config.options().copyDefaults(true);
        saveConfig();
        this.tc = config.getBoolean("Toggle.Chance-of-aggresion");
        this.tu = config.getBoolean("Toggle.Attack-until-death");
        this.getServer().getPluginManager().registerEvents(this, this);
        getLogger().info(pdf.getName() + " version " + pdf.getVersion() + " has been enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info(pdf.getName() + " version " + pdf.getVersion() + " has been disabled!");
    }

    @EventHandler
    public void onPigAttack(EntityDamageByEntityEvent event) 
    {

        // Only hits made by a player count. A mob already waiting in a chain is skipped, so extra
        // hits during the delay do not start parallel chains.
        if (event.getDamager().getType().toString() == "PLAYER" && !avoidSpamming.contains(event.getEntity()))
        {
        	if (!((Player) event.getDamager()).hasPermission("wildboars.immune"))
        	{

            	// The seven types here match the config sections, and any other mob is ignored.
            	// Whether a matched type is enabled is checked later in passiveAttack.
            	if (event.getEntity().getType().toString() == "PIG")
            	{
            		this.passiveAttack((Player) event.getDamager(), event.getEntity());
            	}

            	else if (event.getEntity().getType().toString() == "COW")
            	{
            		this.passiveAttack((Player) event.getDamager(), event.getEntity());
            	}

            	else if (event.getEntity().getType().toString() == "CHICKEN")
            	{
            		this.passiveAttack((Player) event.getDamager(), event.getEntity());
            	}

            	else if (event.getEntity().getType().toString() == "SHEEP")
            	{
            		this.passiveAttack((Player) event.getDamager(), event.getEntity());
            	}

            	else if (event.getEntity().getType().toString() == "SQUID")
            	{
            		this.passiveAttack((Player) event.getDamager(), event.getEntity());
            	}

            	else if (event.getEntity().getType().toString() == "VILLAGER")
            	{
            		this.passiveAttack((Player) event.getDamager(), event.getEntity());
            	}

            	else if (event.getEntity().getType().toString() == "MUSHROOM_COW")
            	{
            		this.passiveAttack((Player) event.getDamager(), event.getEntity());
            	}
        	}

        }
    }

    /**
     * Takes the player first, then the mob. The two branches differ only in the coin flip added by
     * the chance toggle: Math.random() >= .5 passes about half the time. A failed flip or a
     * disabled type does nothing, which also ends any chain calling this from check.
     */
    public void passiveAttack (final Player p, final Entity e) 
    {
        if (this.tc)
        {
            if (Math.random() >= .5 && config.getBoolean(e.getType() + ".Enabled"))
            {
	    		// The mob is moved onto the player first, so the effect plays at its new location
	    		// for every player in that world.
	    		e.teleport(p);
	    	    for (Player allPlayers : p.getWorld().getPlayers())
	    	    {
	    	    	allPlayers.playEffect(e.getLocation(), Effect.POTION_BREAK, 9);
	    	    }
	            // Integer division by four: a Height of 5 for COW gives 1, and 3 for CHICKEN gives
	            // 0, so a chicken adds no lift.
	            Integer height = config.getInt(e.getType() + ".Height-to-hit-players") / 4;
	            // The entry exists only for the damage call below and is removed right after it,
	            // so only a death raised during that call gets the custom message.
	            isPassive.put(p, e.getType());
	            // The configured value is rounded to a whole number before damage is applied: PIG
	            // 1.5 gives 2, SQUID 0.5 gives 1.
	            p.damage((int) Math.round(config.getDouble(e.getType() + ".Hearts-per-hit")));
	        	Vector victor = p.getVelocity();
	            // The vertical lift is added onto the player's current velocity rather than
	            // replacing it, so existing movement is kept.
	            Vector newVictor = victor.add(new Vector(0, height, 0));
	        	p.setVelocity(newVictor);
	        	isPassive.remove(p);

	        	if (this.tu)
	        	{
	        		// Marking the mob before scheduling keeps onPigAttack from starting a second
	        		// chain during the delay, and check removes the mark.
	        		avoidSpamming.add(e);
	        		// The delay is 30 server ticks, so at the normal 20 ticks per second the
	        		// follow-up runs on the main thread 1.5 seconds later.
	        		getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable()
	        		{
	        			@Override
	        			public void run() 
	        			{
	        				check(e, p);
	        			}
	        		}, 30L);
	        	}
	        	else
	        	{
	        		return;
	        	}
	        }
	    }
        else
        {
            // Without the chance toggle, every hit on an enabled type is answered, and the steps
            // below match the chance branch exactly.
            if (config.getBoolean(e.getType() + ".Enabled")) 
            {
	    		e.teleport(p);
	    	    for (Player allPlayers : p.getWorld().getPlayers())
	    	    {
	    	    	allPlayers.playEffect(e.getLocation(), Effect.POTION_BREAK, 9);
	    	    }
	            Integer height = config.getInt(e.getType() + ".Height-to-hit-players") / 4;
	            isPassive.put(p, e.getType());
	            p.damage((int) Math.round(config.getDouble(e.getType() + ".Hearts-per-hit")));
	        	Vector victor = p.getVelocity();
	            Vector newVictor = victor.add(new Vector(0, height, 0));
	        	p.setVelocity(newVictor);
	        	isPassive.remove(p);

	        	if (this.tu)
	        	{
	        		avoidSpamming.add(e);
	        		getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
	        		{
	        			@Override
	        			public void run() 
	        			{
	        				check(e, p);
	        			}
	        		}, 30L);
	        	}
	        	else
	        	{
	        		return;
	        	}
            }
            else
            {
            	return;
            }
        }
    }

    /**
     * Only deaths recorded in isPassive are renamed. The type name is lower-cased, underscores
     * become spaces, and an article is picked by the first letter. For example, MUSHROOM_COW gives
     * "a mushroom cow", while a name starting with a vowel would get "an".
     */
    @EventHandler
    public void onPlayerDeath (PlayerDeathEvent event)
    {
    	Player p = event.getEntity();
    	if (isPassive.containsKey(p))
    	{
    		String name = isPassive.get(p).toString();
    		name = name.toLowerCase();
    		if (name.contains("_"))
    		{
    			name = name.replace("_", " ");
    		}

    		if (name.startsWith("a") || name.startsWith("e") || name.startsWith("i") || name.startsWith("o") || name.startsWith("u"))
    		{
    			name = "an " + name;
    		}
    		else
    		{
    			name = "a " + name;
    		}
    		String dm = p.getName() + " was killed by " + name;
    		event.setDeathMessage(dm);
    	}
    }

    /**
     * The chain ends unless the mob and the player are both alive and less than 5 blocks apart.
     * Otherwise passiveAttack runs again, which may mark the mob again and schedule another check.
     */
    public void check (Entity e, Player p)
    {
    	// The mob is released here and marked again only if it strikes again.
    	avoidSpamming.remove(e);
    	if (!e.isDead() && !p.isDead())
    	{
    		if (p.getLocation().distance(e.getLocation()) < 5.0)
    		{
    			this.passiveAttack(p, e);
    		}
    	}
    }
}
