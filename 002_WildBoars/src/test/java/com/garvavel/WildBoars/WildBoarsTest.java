/*
 * Runs the WildBoars plugin on a Server built by this class and checks its strike-back rules with
 * per-type Radius and Pack-Nature settings, plus a check that the plugin shuts itself down on an
 * unexpected server version string. enable writes config.yml before the plugin is enabled, hit
 * spawns a mob at x=3 and has the origin player attack it, and strikes reads the player's upward
 * velocity, which each strike raises by one. Time moves only through server.tick, so repeat
 * intervals and the 20-tick aggression sweep are reached by counting ticks.
 */
package com.garvavel.WildBoars;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WildBoarsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * A new Server, world and player are built for each test instance; the version test replaces
	 * all three before enabling.
	 */
	Server server = new Server();
	World world = server.getWorld();
	CraftPlayer steve = world.spawnPlayer("Steve", new Location(world, 0, 64, 0));

	/**
	 * The config must be in place before setEnabled, because the defaults check shows the plugin
	 * keeps the given values on enable and adds the rest.
	 */
	JavaPlugin enable(String config) throws Exception {
		JavaPlugin plugin = server.loadPlugin(new File("target/classes"), folder.getRoot());
		Files.writeString(new File(plugin.getDataFolder(), "config.yml").toPath(), config);
		plugin.setEnabled(true);
		return plugin;
	}

	CraftLivingEntity spawn(EntityType type, double x) {
		return world.spawnEntity(new Location(world, x, 64, 0), type);
	}

	/**
	 * The struck mob starts at x=3, three blocks from the player, inside the default Radius of 5.
	 */
	CraftLivingEntity hit(EntityType type) {
		CraftLivingEntity mob = spawn(type, 3);
		steve.attack(mob);
		return mob;
	}

	/**
	 * One strike leaves the Y velocity at 1 and two leave it at 2, so the velocity serves as a
	 * running strike count.
	 */
	double strikes() {
		return steve.getVelocity().getY();
	}

	@Test
	public void enableWritesDefaultsAndKeepsSetValues() throws Exception {
		// Only PIG.Hearts-per-hit is set, so every other key checked below must show its default.
		JavaPlugin plugin = enable("PIG:\n  Hearts-per-hit: 3\n");
		FileConfiguration saved = new FileConfiguration();
		saved.load(new File(plugin.getDataFolder(), "config.yml"));
		for (String toggle : new String[] {"Prevent-Attack-with-Wheat true", "Potion-Effect false", "Always-Agressive false", "Chance-of-aggresion false", "Attack-until-death true"}) {
			assertEquals(toggle.endsWith("true"), saved.get("Toggle." + toggle.split(" ")[0]));
		}
		for (String type : new String[] {"VILLAGER", "BAT", "CHICKEN", "COW", "MUSHROOM_COW", "PIG", "SHEEP", "SQUID"}) {
			assertEquals(true, saved.get(type + ".Enabled"));
			assertEquals(type.equals("PIG") ? 3 : 1.5, saved.getDouble(type + ".Hearts-per-hit"), 0);
			assertEquals(4, saved.get(type + ".Height-to-hit-players"));
			assertEquals(false, saved.get(type + ".Bypass-always-aggro"));
			assertEquals(1.5, saved.get(type + ".Time-Between-Attacks"));
			// Radius defaults to 5 and Pack-Nature to false for each listed type; the list order
			// does not matter because each key is read on its own.
			assertEquals(5, saved.get(type + ".Radius"));
			assertEquals(false, saved.get(type + ".Pack-Nature"));
		}
		plugin.setEnabled(false);
		// The log must be exactly these two lines, so enabling with this config logs no old-config
		// warning.
		assertEquals(List.of("INFO [WildBoars] WildBoars version 002 has been enabled!", "INFO [WildBoars] WildBoars version 002 has been disabled!"), server.getLog());
	}

	@Test
	public void struckMobTakesTheHitWalksToThePlayerDamagesAndLifts() throws Exception {
		enable("");
		CraftLivingEntity pig = hit(EntityType.PIG);
		assertEquals(9, pig.getHealth());
		assertEquals(0, pig.getLocation().distance(steve.getLocation()), 0);
		assertEquals(18, steve.getHealth());
		assertEquals(1, strikes(), 0);
		assertTrue(server.getEffects().isEmpty());
	}

	@Test
	public void noStrikeForOverideDisabledTypeAnotherDamagerOrAnotherMob() throws Exception {
		enable("PIG:\n  Enabled: false\n");
		CraftLivingEntity pig = hit(EntityType.PIG);
		assertEquals(9, pig.getHealth());
		hit(EntityType.ZOMBIE);
		spawn(EntityType.COW, 1).attack(steve);
		steve.addPermission("wildboars.overide");
		CraftLivingEntity cow = hit(EntityType.COW);
		assertEquals(9, cow.getHealth());
		assertEquals(3, cow.getLocation().getX(), 0);
		assertEquals(19, steve.getHealth());
		assertEquals(0, strikes(), 0);
	}

	@Test
	public void potionEffectIsPlayedInTheWorldAtTheMob() throws Exception {
		enable("Toggle:\n  Potion-Effect: true\n");
		CraftLivingEntity pig = hit(EntityType.PIG);
		Server.ShownEffect shown = server.getEffects().get(0);
		assertEquals(Effect.POTION_BREAK, shown.effect());
		assertEquals(9, shown.data());
		assertSame(pig.getLocation(), shown.location());
		assertNull(shown.to());
	}

	@Test
	public void waterMobStrikesOnlyWhileThePlayerStandsInWater() throws Exception {
		enable("");
		CraftLivingEntity squid = hit(EntityType.SQUID);
		assertEquals(0, strikes(), 0);
		world.getBlockAt(steve.getLocation()).setType(Material.WATER);
		steve.attack(squid);
		assertEquals(1, strikes(), 0);
	}

	@Test
	public void chanceOfAggressionStrikesSometimes() throws Exception {
		enable("Toggle:\n  Chance-of-aggresion: true\n  Attack-until-death: false\n");
		for (int i = 0; i < 30; i++) {
			hit(EntityType.PIG);
		}
		assertTrue(strikes() > 0 && strikes() < 30);
	}

	@Test
	public void wheatPreventsTheStrikeAndIsUsedUp() throws Exception {
		enable("");
		steve.getInventory().setItem(4, new ItemStack(Material.WHEAT, 2));
		hit(EntityType.PIG);
		assertEquals(1, steve.getInventory().getItem(4).getAmount());
		hit(EntityType.PIG);
		assertNull(steve.getInventory().getItem(4));
		assertEquals(0, strikes(), 0);
		CraftLivingEntity pig = hit(EntityType.PIG);
		assertEquals(1, strikes(), 0);
		// After one wheat is restored and 30 ticks pass, the count reaches 2; these assertions
		// alone do not pin whether the chain's repeat or the new attack gave that strike.
		steve.getInventory().setItem(4, new ItemStack(Material.WHEAT, 1));
		server.tick(30);
		steve.attack(pig);
		assertEquals(2, strikes(), 0);
	}

	@Test
	public void attackUntilDeathRepeatsAfterTimeBetweenAttacksWithinRadiusAndKeepsTheMobBusy() throws Exception {
		enable("PIG:\n  Time-Between-Attacks: 0.5\n  Radius: 8\nCOW:\n  Time-Between-Attacks: 0.01\n  Hearts-per-hit: 0\n");
		CraftLivingEntity pig = hit(EntityType.PIG);
		steve.attack(pig);
		server.tick(9);
		assertEquals(1, strikes(), 0);
		steve.teleport(new Location(world, 8, 64, 0));
		server.tick(1);
		assertEquals(2, strikes(), 0);
		steve.teleport(new Location(world, 17, 64, 0));
		server.tick(10);
		steve.attack(pig);
		assertEquals(3, strikes(), 0);
		pig.damage(10);
		server.tick(10);
		hit(EntityType.COW);
		server.tick(1);
		assertEquals(5, strikes(), 0);
		steve.damage(20);
		server.tick(10);
		assertEquals(5, strikes(), 0);
	}

	@Test
	public void withoutAttackUntilDeathTheMobIsFreeAtOnce() throws Exception {
		enable("Toggle:\n  Attack-until-death: false\n");
		CraftLivingEntity pig = hit(EntityType.PIG);
		steve.attack(pig);
		server.tick(60);
		assertEquals(2, strikes(), 0);
	}

	@Test
	public void packMatesOfTheTypeWithinRadiusJoinAtOnceAndAgainLater() throws Exception {
		enable("PIG:\n  Pack-Nature: true\nToggle:\n  Attack-until-death: false\n");
		CraftLivingEntity mate = spawn(EntityType.PIG, 5);
		CraftLivingEntity far = spawn(EntityType.PIG, 20);
		CraftLivingEntity cow = spawn(EntityType.COW, 2);
		hit(EntityType.PIG);
		assertEquals(2, strikes(), 0);
		assertEquals(0, mate.getLocation().getX(), 0);
		server.tick(30);
		assertTrue(strikes() > 2);
		assertEquals(20, far.getLocation().getX(), 0);
		assertEquals(2, cow.getLocation().getX(), 0);
	}

	@Test
	public void alwaysAgressiveMobsWithinTheirRadiusStrikeEvery20TicksButBypassedAndBusyOnes() throws Exception {
		// At tick 20 the sweep strikes twice: the pig at x=3 within radius 5 and the cow at x=8
		// within its radius 10. The sheep at x=7 is beyond the default 5, the chicken is bypassed,
		// and the far player with wildboars.overide keeps full health. At tick 40 both are busy
		// with their chains, so the count stays 2.
		enable("Toggle:\n  Always-Agressive: true\nCHICKEN:\n  Bypass-always-aggro: true\nCOW:\n  Radius: 10\n");
		spawn(EntityType.PIG, 3);
		spawn(EntityType.COW, 8);
		spawn(EntityType.SHEEP, 7);
		spawn(EntityType.CHICKEN, 2);
		CraftPlayer alex = world.spawnPlayer("Alex", new Location(world, 100, 64, 0));
		alex.addPermission("wildboars.overide");
		world.spawnEntity(new Location(world, 101, 64, 0), EntityType.PIG);
		server.tick(19);
		assertEquals(0, strikes(), 0);
		server.tick(1);
		assertEquals(2, strikes(), 0);
		server.tick(20);
		assertEquals(2, strikes(), 0);
		assertEquals(20, alex.getHealth());
	}

	@Test
	public void onAnotherServerVersionThePluginDisablesItselfAndStops() throws Exception {
		// Server, world and player are rebuilt with the string v1_4_R1 before enabling, so the
		// plugin meets a server version it does not match.
		server = new Server("v1_4_R1");
		world = server.getWorld();
		steve = world.spawnPlayer("Steve", new Location(world, 0, 64, 0));
		// Enabling on this server logs the SEVERE message and then disables the plugin, which also
		// logs the disabled line.
		JavaPlugin plugin = enable("Toggle:\n  Always-Agressive: true\n");
		CraftLivingEntity pig = hit(EntityType.PIG);
		assertTrue(server.getLog().contains("SEVERE [WildBoars] This version of WildBoars is made for 1.5.1_R2! Please upgrade your CraftBukkit or downgrade WildBoars :D\nWildBoars will now shut down!"));
		assertFalse(plugin.isEnabled());
		assertTrue(server.getLog().contains("INFO [WildBoars] WildBoars version 002 has been disabled!"));
		// The count read here must not change after another attack and 60 ticks, and the pig ends
		// at 8 from the player's two blows alone.
		double strikes = strikes();
		steve.attack(pig);
		server.tick(60);
		assertEquals(strikes, strikes(), 0);
		assertEquals(8, pig.getHealth());
	}

	@Test
	public void deathByStrikeNamesTheMobOtherDeathsKeepTheServerMessage() throws Exception {
		enable("MUSHROOM_COW:\n  Hearts-per-hit: 20\n");
		hit(EntityType.MUSHROOM_COW);
		assertTrue(server.getLog().contains("INFO Steve was killed by a mushroom cow"));
		CraftPlayer alex = world.spawnPlayer("Alex", new Location(world, 50, 64, 0));
		alex.damage(20);
		assertTrue(server.getLog().contains("INFO Alex died"));
	}
}
