/*
 * A Bukkit plugin that makes normally passive mobs fight back when a player hits them. A player's
 * hit on a listed mob type leads to passiveAttack, which rolls the optional chance, may spend a
 * wheat to call the attack off, walks the mob toward the player, damages the player and throws
 * them upward, and can rally same-type mobs in range. With Attack-until-death on, the mob stays
 * marked in avoidSpamming and check reschedules the attack until the mob or player dies or moves
 * out of Radius. A repeating startAttack task can also start attacks with no hit.
 */
package com.garvavel.WildBoars;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_5_R2.entity.CraftLivingEntity;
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
    // Misc.
    PluginDescriptionFile pdf;
    FileConfiguration config;
    /**
     * Cached once in onEnable, so edits to these Toggle keys take effect only on re-enable, while
     * per-mob keys are read from config on each use.
     */
    boolean toggleChance, toggleUntilDeath, togglePrevent, toggleEffect;
    /**
     * Largest Radius over all listed types, used by startAttack as the search box before each
     * type's own Radius is checked.
     */
    int maxRadius = 0;
    /**
     * Set just before the player is damaged and removed later in the same passiveAttack call, so
     * onPlayerDeath only finds an entry if the death event fires within that window.
     */
    HashMap<String, EntityType> lastEntityTypeToAttack = new HashMap<String, EntityType>();
    /**
     * Mobs with an attack in progress or scheduled; a mob listed here does not start a second
     * chain.
     */
    List<Entity> avoidSpamming = new ArrayList<Entity>();
    /**
     * Compared against EntityType.toString() and used as the config section prefix, so "PIG" gives
     * keys such as "PIG.Radius".
     */
    String[] allPassive = {"VILLAGER", "BAT", "CHICKEN", "COW", "MUSHROOM_COW", "PIG", "SHEEP", "SQUID"};

    public void onEnable() {
            pdf = getDescription();

            config = getConfig();

            for(String type : allPassive) {
            	config.addDefault(type + ".Enabled", true);
            	config.addDefault(type + ".Hearts-per-hit", 1.5);
            	config.addDefault(type + ".Height-to-hit-players", 4);
                config.addDefault(type + ".Bypass-always-aggro", false);
                config.addDefault(type + ".Time-Between-Attacks", 1.5);
                config.addDefault(type + ".Radius", 5);
                config.addDefault(type + ".Pack-Nature", false);
            }

            config.addDefault("Toggle.Prevent-Attack-with-Wheat", true);
            config.addDefault("Toggle.Potion-Effect", false);
            config.addDefault("Toggle.Always-Agressive", false);
            config.addDefault("Toggle.Chance-of-aggresion", false);
            config.addDefault("Toggle.Attack-until-death", true);

            // Writes missing default keys into the saved file while keeping values the user
            // already set.
            config.options().copyDefaults(true);
            saveConfig();

            // Runs after saveConfig so user-edited Radius values from the file are the ones
            // compared.
            for(String type : allPassive) {
            	int mobRadius = config.getInt(type + ".Radius");
            	if(mobRadius > maxRadius) maxRadius = mobRadius;
            }
            toggleChance = config.getBoolean("Toggle.Chance-of-aggresion");
            toggleUntilDeath = config.getBoolean("Toggle.Attack-until-death");
            togglePrevent = config.getBoolean("Toggle.Prevent-Attack-with-Wheat");
            toggleEffect = config.getBoolean("Toggle.Potion-Effect");

            // 20 ticks for both delay and period, so startAttack runs about once per second at the
            // normal tick rate.
            if(config.getBoolean("Toggle.Always-Agressive")) getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() { public void run() { startAttack(); } }, 20L, 20L);

            getServer().getPluginManager().registerEvents(this, this);
            getLogger().info(pdf.getName() + " version " + pdf.getVersion() + " has been enabled!");
    }
    public void onDisable() {
            getLogger().info(pdf.getName() + " version " + pdf.getVersion() + " has been disabled!");
    }
    @SuppressWarnings("deprecation")
    @EventHandler
    public void onCreatureAttack(EntityDamageByEntityEvent event) {
        if(!(event.getDamager() instanceof Player)) return;
        // Players with this permission can hit passive mobs with no reaction.
        if(((Player)event.getDamager()).hasPermission("wildboars.overide")) return;
        if(!isAccepted(event.getEntity().getType().toString())) return;
        int damage = event.getDamage();
        event.setCancelled(true);
        ((LivingEntity)event.getEntity()).damage(damage);
        // A mob already in avoidSpamming keeps its current chain instead of starting a parallel
        // one.
        if (!avoidSpamming.contains(event.getEntity())) {
        	passiveAttack((Player)event.getDamager(), event.getEntity());
        }
    }
    @SuppressWarnings("deprecation")
    public void passiveAttack(final Player player, final Entity mob) {
        // A chain or a pack may have marked the mob; it is marked again below only if this attack
        // goes ahead, so one that does not go ahead leaves it free.
        avoidSpamming.remove(mob);
        // The chance roll comes before prevent, so a failed roll never costs the player a wheat.
        if (!chance()) return;
        if (prevent(player)) return;
        if (!config.getBoolean(mob.getType() + ".Enabled")) return;
        // Water mobs only retaliate while the block at the player's feet is water.
        if (mob instanceof WaterMob && !player.getWorld().getBlockAt(player.getLocation()).getType().equals(Material.WATER)) return;
        avoidSpamming.add(mob);
        walkTo((LivingEntity) mob, player.getLocation(), 0.5F);
        if(toggleEffect) player.getWorld().playEffect(mob.getLocation(), Effect.POTION_BREAK, 9);
        // Integer division: the default 4 gives a lift of 1, while any value from 0 to 3 gives 0.
        Integer height = config.getInt(mob.getType() + ".Height-to-hit-players") / 4;
        lastEntityTypeToAttack.put(player.getName(), mob.getType());
        int radius = config.getInt(mob.getType().toString() + ".Radius");
        // Damage is dealt in whole points, so a fractional Hearts-per-hit such as 1.5 is rounded.
        player.damage((int) Math.round(config.getDouble(mob.getType() + ".Hearts-per-hit")));
        // With Pack-Nature, every same-type mob in the cube around the attacker that is not
        // already engaged is marked and sent after the player too.
        if(config.getBoolean(mob.getType().toString() + ".Pack-Nature")) {
            for(final Entity entity : mob.getNearbyEntities(radius, radius, radius)) {
                if(entity.getType() == mob.getType()) {
                    if(avoidSpamming.contains(entity)) {
                        continue;
                    }
                    avoidSpamming.add(entity);
                    // Random delay of 1 to 30 ticks.
                    getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() { public void run() { passiveAttack(player, entity); } }, new Random().nextInt(30) + 1);

                    passiveAttack(player, entity);
                }
            }
        }
        // Adds the lift to the player's current velocity rather than replacing it, so existing
        // motion is kept.
        Vector v = player.getVelocity();
        v.add(new Vector(0, height, 0));
        player.setVelocity(v);
        lastEntityTypeToAttack.remove(player.getName());
        // Seconds converted to ticks: 1.5 gives 30. A small value such as 0.04 gives 0.8,
        // truncated to 0, which is raised to 1 because a delay of at least one tick is used.
        long lengthBetweenAttacks = (long) (config.getDouble(mob.getType() + ".Time-Between-Attacks") * 20);
        if(lengthBetweenAttacks == 0) {
        	lengthBetweenAttacks = 1;
        }
        // The mob stays in avoidSpamming until check either attacks again or releases it.
        if(toggleUntilDeath) {
        	getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {public void run() { check(mob, player);}}, lengthBetweenAttacks);
        } else {
        	avoidSpamming.remove(mob);
        }
    }
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        if(!lastEntityTypeToAttack.containsKey(player.getName())) {
            return;
        }
        // MUSHROOM_COW becomes "mushroom cow" and then "a mushroom cow"; a name starting with a
        // vowel would get "an".
        String name = lastEntityTypeToAttack.get(player.getName()).toString();
        name = name.toLowerCase();
        if(name.contains("_")) {
            name = name.replace("_", " ");
        }
        if(name.startsWith("a") || name.startsWith("e") || name.startsWith("i") || name.startsWith("o") || name.startsWith("u")) {
            name = "an " + name;
        } else {
            name = "a " + name;
        }
        String dm = player.getName() + " was killed by " + name;
        event.setDeathMessage(dm);
    }
    /**
     * Follow-up for Attack-until-death: attacks again only while both are alive and the player is
     * within the mob type's Radius, otherwise frees the mob from avoidSpamming.
     */
    public void check(Entity entity, Player player) {
        if(!entity.isDead()) {
            if(!player.isDead()) {
                if(player.getLocation().distance(entity.getLocation()) <= config.getInt(entity.getType().toString() + ".Radius")) {
                    passiveAttack(player, entity);
                } else {
                    avoidSpamming.remove(entity);
                }
            } else {
                avoidSpamming.remove(entity);
            }
        } else {
            avoidSpamming.remove(entity);
        }
    }
    public void startAttack() {
        for(Player player : getServer().getOnlinePlayers()) {
            if(player.hasPermission("wildboars.overide")) continue;
            // The box uses maxRadius, so for example a pig 4 blocks away with PIG.Radius 3 and
            // maxRadius 5 is found here but skipped by the distance test.
            for(Entity entity : player.getNearbyEntities(maxRadius, maxRadius, maxRadius)) {
                if(!isAccepted(entity.getType().toString())) continue;
                if(player.getLocation().distance(entity.getLocation()) <= config.getInt(entity.getType().toString() + ".Radius")) {
                    // Bypass-always-aggro exempts a type from this timer only; hitting it still
                    // triggers onCreatureAttack.
                    if(config.getBoolean(entity.getType().toString() + ".Bypass-always-aggro")) continue;
                    if(avoidSpamming.contains(entity)) continue;
                    passiveAttack(player, entity);
                }
            }
        }
    }
    /**
     * Exact, case-sensitive match against allPassive.
     */
    public boolean isAccepted(String string) {
        if(Arrays.asList(allPassive).contains(string)) {
            return true;
        } else {
            return false;
        }
    }
    public boolean chance() {
        if(!toggleChance) return true;
        // When the toggle is on, attacks go ahead about half the time.
        if(Math.random() >= 0.5) {
            return true;
        } else {
            return false;
        }
    }
    @SuppressWarnings("deprecation")
    public boolean prevent(Player p) {
        if(!togglePrevent) return false;
        // Takes one wheat from the first slot that holds it, clearing the slot when it held a
        // single item, and returns true so the caller cancels this attack.
        if(p.getInventory().contains(Material.WHEAT)) {
            int wheat = p.getInventory().first(Material.WHEAT);
            ItemStack stack = p.getInventory().getItem(wheat);
            if(stack.getAmount() <= 1) {
            	p.getInventory().clear(wheat);
            } else {
                stack.setAmount(stack.getAmount() - 1);
            }
            return true;
        }
        return false;
    }
    // Drives the mob's server-side pathfinder; tied to the CraftBukkit build it was compiled against.
    private boolean walkTo(LivingEntity livingEntity, Location l, float speed){
    	// Any exception from the cast or the call logs an error and disables the plugin;
    	// passiveAttack ignores the returned value.
    	try {
    		return ((CraftLivingEntity) livingEntity).getHandle().getNavigation().a(l.getX(), l.getY(), l.getZ(), speed);
        } catch(Exception e) {
        	getLogger().severe("This version of WildBoars is made for 1.5.1_R2! Please upgrade your CraftBukkit or downgrade WildBoars :D\nWildBoars will now shut down!");
        	this.setEnabled(false);
        	return false;
        }
    }
}
