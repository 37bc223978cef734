/*
 * Tests the WildBoars plug-in against the test server. Each test gets a fresh server, world and
 * player Steve at the origin. It loads the plug-in from target/classes, writes a config.yml before
 * enabling, then drives hits and ticks. The tests check Steve's health, his vertical velocity as
 * read by strikes(), the shown effects and the log.
 */
package com.garvavel.WildBoars;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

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
	/**
	 * Gives each test its own empty plugins folder, so one test's config.yml never reaches
	 * another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * JUnit builds a new instance for every test, so each test starts with its own server, world
	 * and Steve.
	 */
	Server server = new Server();
	World world = server.getWorld();
	CraftPlayer steve = world.spawnPlayer("Steve", new Location(world, 0, 64, 0));

	/**
	 * The config is written after loadPlugin has made the data folder and before setEnabled, so it
	 * is on disk when the plug-in enables. An empty string leaves an empty file, which the
	 * configuration loads as no values at all.
	 */
	JavaPlugin enable(String config) throws Exception {
		JavaPlugin plugin = server.loadPlugin(new File("target/classes"), folder.getRoot());
		Files.writeString(new File(plugin.getDataFolder(), "config.yml").toPath(), config);
		plugin.setEnabled(true);
		return plugin;
	}

	/**
	 * The mob stands x blocks along the X axis from Steve, at his height.
	 */
	CraftLivingEntity spawn(EntityType type, double x) {
		return world.spawnEntity(new Location(world, x, 64, 0), type);
	}

	/**
	 * Steve is the damager here, so the event the plug-in sees names him as the attacker of a mob
	 * 3 blocks away.
	 */
	CraftLivingEntity hit(EntityType type) {
		CraftLivingEntity mob = spawn(type, 3);
		steve.attack(mob);
		return mob;
	}

	/**
	 * getVelocity returns a copy, so reading it leaves Steve's velocity unchanged.
	 */
	double strikes() {
		return steve.getVelocity().getY();
	}

	@Test
	public void enableWritesDefaultsAndKeepsSetValues() throws Exception {
		JavaPlugin plugin = enable("PIG:\n  Hearts-per-hit: 3\n");
		FileConfiguration saved = new FileConfiguration();
		saved.load(new File(plugin.getDataFolder(), "config.yml"));
		assertEquals(3, saved.getDouble("PIG.Hearts-per-hit"), 0);
		// Each entry holds a key and its expected value; get must return a real Boolean, so a
		// quoted "true" would fail.
		for (String toggle : new String[] {"Prevent-Attack-with-Wheat true", "Always-Agressive false", "Chance-of-aggresion false", "Attack-until-death true"}) {
			assertEquals(toggle.endsWith("true"), saved.get("Toggle." + toggle.split(" ")[0]));
		}
		// Each entry is type, hearts per hit and height; for example, "COW 2 5" expects
		// COW.Hearts-per-hit 2 and COW.Height-to-hit-players 5.
		String[] defaults = {"PIG 1.5 4", "COW 2 5", "CHICKEN 1 3", "SHEEP 2 3", "SQUID 0.5 0", "VILLAGER 4 1", "MUSHROOM_COW 20 6"};
		for (String line : defaults) {
			String[] type = line.split(" ");
			assertTrue(saved.getBoolean(type[0] + ".Enabled"));
			assertEquals(false, saved.get(type[0] + ".Bypass-always-aggro"));
			// PIG expects 3, not its default 1.5, proving a value already set survives the
			// defaults being written.
			assertEquals(type[0].equals("PIG") ? 3 : Double.parseDouble(type[1]), saved.getDouble(type[0] + ".Hearts-per-hit"), 0);
			// The height is compared as an Integer through get, so it must be saved as a whole
			// number.
			assertEquals(Integer.parseInt(type[2]), saved.get(type[0] + ".Height-to-hit-players"));
		}
		plugin.setEnabled(false);
		assertEquals("INFO [WildBoars] Using config from 1.3.2_4? Then delete it to receive new features!", server.getLog().get(0));
		assertTrue(server.getLog().contains("INFO [WildBoars] WildBoars version 007 has been enabled!"));
		assertTrue(server.getLog().contains("INFO [WildBoars] WildBoars version 007 has been disabled!"));
	}

	@Test
	public void struckMobTeleportsShowsEffectToAllDamagesAndLifts() throws Exception {
		enable("");
		CraftPlayer alex = world.spawnPlayer("Alex", new Location(world, 50, 64, 0));
		CraftLivingEntity cow = hit(EntityType.COW);
		// assertSame requires the cow to be moved to Steve's own Location object.
		assertSame(steve.getLocation(), cow.getLocation());
		// One effect for each online player: Steve first, then Alex, even though Alex is 50 blocks
		// away.
		assertEquals(2, server.getEffects().size());
		for (Server.ShownEffect shown : server.getEffects()) {
			assertEquals(Effect.POTION_BREAK, shown.effect());
			assertEquals(9, shown.data());
			assertSame(cow.getLocation(), shown.location());
		}
		assertSame(steve, server.getEffects().get(0).to());
		assertSame(alex, server.getEffects().get(1).to());
		// The cow's strike takes Steve from 20 to 18, and the pig's takes him on to 16.
		assertEquals(18, steve.getHealth());
		assertEquals(1, strikes(), 0);
		hit(EntityType.PIG);
		assertEquals(16, steve.getHealth());
		hit(EntityType.SHEEP);
		assertEquals(2, strikes(), 0);
	}

	@Test
	public void noStrikeForOverideDisabledTypeAnotherDamagerOrAnotherMob() throws Exception {
		enable("PIG:\n  Enabled: false\n");
		hit(EntityType.PIG);
		hit(EntityType.ZOMBIE);
		spawn(EntityType.COW, 1).attack(steve);
		steve.addPermission("wildboars.overide");
		hit(EntityType.COW);
		// The 19 comes only from the cow hitting Steve directly for 1. None of the four other
		// cases strikes or shows an effect.
		assertEquals(19, steve.getHealth());
		assertTrue(server.getEffects().isEmpty());
	}

	@Test
	public void chanceOfAggressionStrikesSometimes() throws Exception {
		enable("Toggle:\n  Chance-of-aggresion: true\n");
		for (int i = 0; i < 30; i++) {
			hit(EntityType.PIG);
		}
		// With the chance toggle on, some of the 30 pig hits strike and some do not.
		assertTrue(strikes() > 0 && strikes() < 30);
	}

	@Test
	public void wheatPreventsTheStrikeAndIsUsedUp() throws Exception {
		enable("");
		steve.getInventory().setItem(4, new ItemStack(Material.WHEAT, 2));
		hit(EntityType.PIG);
		// Each prevented strike uses up one wheat; after the last one, the slot reads null.
		assertEquals(1, steve.getInventory().getItem(4).getAmount());
		hit(EntityType.PIG);
		assertNull(steve.getInventory().getItem(4));
		assertEquals(0, strikes(), 0);
		CraftLivingEntity pig = hit(EntityType.PIG);
		assertEquals(1, strikes(), 0);
		steve.getInventory().setItem(4, new ItemStack(Material.WHEAT, 1));
		server.tick(30);
		steve.attack(pig);
		assertEquals(2, strikes(), 0);
	}

	@Test
	public void attackUntilDeathChainKeepsTheMobBusyUntilItEnds() throws Exception {
		enable("");
		CraftLivingEntity pig = hit(EntityType.PIG);
		steve.attack(pig);
		assertEquals(1, strikes(), 0);
		server.tick(30);
		assertEquals(2, strikes(), 0);
		steve.teleport(new Location(world, 10, 64, 0));
		server.tick(30);
		steve.attack(pig);
		assertEquals(3, strikes(), 0);
		// The pig's 10 health is gone, so the chain ends and the next 30 ticks add nothing.
		pig.damage(10);
		server.tick(30);
		assertEquals(3, strikes(), 0);
		hit(EntityType.PIG);
		// The fresh pig's strike brings Y to 4. Killing Steve must end that chain, so the ticks
		// add no fifth strike.
		steve.damage(20);
		server.tick(30);
		assertEquals(4, strikes(), 0);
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
	public void alwaysAgressiveMobsNearStrikeEvery20TicksButBypassedAndBusyOnes() throws Exception {
		// The pig 3 blocks away is the only mob expected to strike. The cow is bypassed, the sheep
		// 20 blocks away is not expected to strike, and Alex's permission spares him from his pig.
		enable("Toggle:\n  Always-Agressive: true\nCOW:\n  Bypass-always-aggro: true\n");
		spawn(EntityType.PIG, 3);
		spawn(EntityType.COW, 4);
		spawn(EntityType.SHEEP, 20);
		CraftPlayer alex = world.spawnPlayer("Alex", new Location(world, 100, 64, 0));
		alex.addPermission("wildboars.overide");
		world.spawnEntity(new Location(world, 101, 64, 0), EntityType.PIG);
		server.tick(19);
		assertEquals(0, strikes(), 0);
		server.tick(1);
		assertEquals(1, strikes(), 0);
		// The pig that struck at tick 20 is busy, so the next 20 ticks give no second strike.
		server.tick(20);
		assertEquals(1, strikes(), 0);
		assertEquals(20, alex.getHealth());
	}

	@Test
	public void deathByStrikeNamesTheMobOtherDeathsKeepTheServerMessage() throws Exception {
		enable("");
		// The mushroom cow's strike kills Steve outright. Its death message then names the mob,
		// while Alex's plain death keeps the message "Alex died".
		hit(EntityType.MUSHROOM_COW);
		assertTrue(server.getLog().contains("INFO Steve was killed by a mushroom cow"));
		CraftPlayer alex = world.spawnPlayer("Alex", new Location(world, 50, 64, 0));
		alex.damage(20);
		assertTrue(server.getLog().contains("INFO Alex died"));
	}
}
