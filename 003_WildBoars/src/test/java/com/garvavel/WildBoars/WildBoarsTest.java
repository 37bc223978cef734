/*
 * Checks an earlier WildBoars layout in which a struck mob is moved onto the player, a
 * POTION_BREAK effect is sent to each online player, damage and lift use per-type default hearts
 * and heights, and a chain repeats every 30 ticks. Chance-of-aggresion defaults to true here, so
 * most tests switch it off to make strikes certain. enable writes config.yml before the plugin is
 * enabled, and hit spawns the mob at x=3 and has the origin player attack it.
 */
package com.garvavel.WildBoars;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WildBoarsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Server server = new Server();
	World world = server.getWorld();
	CraftPlayer steve = world.spawnPlayer("Steve", new Location(world, 0, 64, 0));

	/**
	 * The config is written before setEnabled so the plugin reads it on enable and fills in the
	 * missing keys.
	 */
	JavaPlugin enable(String config) throws Exception {
		JavaPlugin plugin = server.loadPlugin(new File("target/classes"), folder.getRoot());
		Files.writeString(new File(plugin.getDataFolder(), "config.yml").toPath(), config);
		plugin.setEnabled(true);
		return plugin;
	}

	/**
	 * The mob spawns at x=3 so the assertSame on locations shows it was moved onto the player.
	 */
	CraftLivingEntity hit(EntityType type) {
		CraftLivingEntity mob = world.spawnEntity(new Location(world, 3, 64, 0), type);
		steve.attack(mob);
		return mob;
	}

	@Test
	public void enableWritesDefaultsAndKeepsSetValues() throws Exception {
		JavaPlugin plugin = enable("PIG:\n  Hearts-per-hit: 3\n");
		FileConfiguration saved = new FileConfiguration();
		saved.load(new File(plugin.getDataFolder(), "config.yml"));
		assertTrue(saved.getBoolean("Toggle.Chance-of-aggresion"));
		assertTrue(saved.getBoolean("Toggle.Attack-until-death"));
		assertEquals(3, saved.getDouble("PIG.Hearts-per-hit"), 0);
		// Each entry is a type, its default hearts per hit and its default height; PIG's hearts
		// are expected to be 3 because the config sets them.
		String[] defaults = {"PIG 1.5 4", "COW 2 5", "CHICKEN 1 3", "SHEEP 2 3", "SQUID 0.5 0", "VILLAGER 4 1", "MUSHROOM_COW 20 6"};
		for (String line : defaults) {
			String[] type = line.split(" ");
			assertTrue(saved.getBoolean(type[0] + ".Enabled"));
			assertEquals(type[0].equals("PIG") ? 3 : Double.parseDouble(type[1]), saved.getDouble(type[0] + ".Hearts-per-hit"), 0);
			assertEquals(Integer.parseInt(type[2]), saved.get(type[0] + ".Height-to-hit-players"));
		}
		plugin.setEnabled(false);
		// The first logged line is the old-config warning, naming a different config label than
		// the 1.3.2_4 checked elsewhere.
		assertEquals("INFO [WildBoars] Using config from 1.3.2_2? Then delete it to receive new features!", server.getLog().get(0));
		assertTrue(server.getLog().contains("INFO [WildBoars] WildBoars version 003 has been enabled!"));
		assertTrue(server.getLog().contains("INFO [WildBoars] WildBoars version 003 has been disabled!"));
	}

	@Test
	public void struckMobTeleportsShowsEffectToAllDamagesAndLifts() throws Exception {
		enable("Toggle:\n  Chance-of-aggresion: false\n");
		CraftPlayer alex = world.spawnPlayer("Alex", new Location(world, 50, 64, 0));
		CraftLivingEntity cow = hit(EntityType.COW);
		assertSame(steve.getLocation(), cow.getLocation());
		assertEquals(2, server.getEffects().size());
		for (Server.ShownEffect shown : server.getEffects()) {
			assertEquals(Effect.POTION_BREAK, shown.effect());
			assertEquals(9, shown.data());
			assertSame(cow.getLocation(), shown.location());
		}
		assertSame(steve, server.getEffects().get(0).to());
		assertSame(alex, server.getEffects().get(1).to());
		assertEquals(18, steve.getHealth());
		assertEquals(1, steve.getVelocity().getY(), 0);
		assertEquals(9, cow.getHealth());
		hit(EntityType.PIG);
		assertEquals(16, steve.getHealth());
		hit(EntityType.SHEEP);
		assertEquals(2, steve.getVelocity().getY(), 0);
	}

	@Test
	public void noStrikeWhenDisabledFromAnotherMobOrOnAnotherMob() throws Exception {
		enable("Toggle:\n  Chance-of-aggresion: false\nPIG:\n  Enabled: false\n");
		hit(EntityType.PIG);
		hit(EntityType.ZOMBIE);
		world.spawnEntity(new Location(world, 1, 64, 0), EntityType.COW).attack(steve);
		assertEquals(19, steve.getHealth());
		assertTrue(server.getEffects().isEmpty());
	}

	@Test
	public void attackUntilDeathRepeatsEvery30TicksWhileBothLiveAndNearAndKeepsTheMobBusy() throws Exception {
		enable("Toggle:\n  Chance-of-aggresion: false\n");
		CraftLivingEntity pig = hit(EntityType.PIG);
		steve.attack(pig);
		server.tick(29);
		assertEquals(1, steve.getVelocity().getY(), 0);
		server.tick(1);
		assertEquals(2, steve.getVelocity().getY(), 0);
		steve.teleport(new Location(world, 10, 64, 0));
		server.tick(60);
		assertEquals(2, steve.getVelocity().getY(), 0);
		steve.attack(pig);
		pig.damage(10);
		server.tick(60);
		assertEquals(3, steve.getVelocity().getY(), 0);
		hit(EntityType.PIG);
		steve.damage(20);
		server.tick(60);
		assertEquals(4, steve.getVelocity().getY(), 0);
	}

	@Test
	public void withoutAttackUntilDeathOneStrikeAHit() throws Exception {
		enable("Toggle:\n  Chance-of-aggresion: false\n  Attack-until-death: false\n");
		hit(EntityType.PIG);
		server.tick(60);
		assertEquals(1, steve.getVelocity().getY(), 0);
	}

	@Test
	public void immunePlayerIsNeverStruck() throws Exception {
		enable("Toggle:\n  Chance-of-aggresion: false\n");
		steve.addPermission("wildboars.immune");
		hit(EntityType.PIG);
		assertTrue(server.getEffects().isEmpty());
	}

	@Test
	public void deathByStrikeNamesTheMobOtherDeathsKeepTheServerMessage() throws Exception {
		enable("Toggle:\n  Chance-of-aggresion: false\n");
		hit(EntityType.MUSHROOM_COW);
		assertTrue(steve.isDead());
		assertTrue(server.getLog().contains("INFO Steve was killed by a mushroom cow"));
		CraftPlayer alex = world.spawnPlayer("Alex", new Location(world, 50, 64, 0));
		alex.damage(20);
		assertTrue(server.getLog().contains("INFO Alex died"));
	}

	@Test
	public void chanceOfAggressionStrikesSometimes() throws Exception {
		enable("");
		for (int i = 0; i < 30; i++) {
			hit(EntityType.PIG);
		}
		double strikes = steve.getVelocity().getY();
		assertTrue(strikes > 0 && strikes < 30);
	}
}
