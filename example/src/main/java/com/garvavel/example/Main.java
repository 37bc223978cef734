package com.garvavel.example;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Does the host's part for one of the seven plug-ins on the stand-in server: loads the jar built in
 * the folder named on the command line, has a player hit a pig and a cow, runs five seconds of ticks
 * and prints what came back.
 */
public class Main {
	public static void main(String[] args) throws Exception {
		Server server = new Server();
		JavaPlugin plugin = server.loadPlugin(new File(args[0], "target/WildBoars.jar"), Files.createTempDirectory("plugins").toFile());
		plugin.setEnabled(true);
		World world = server.getWorld();
		CraftPlayer steve = world.spawnPlayer("Steve", new Location(world, 0, 64, 0));
		steve.addPermission("wildboars.effected");
		steve.attack(world.spawnEntity(new Location(world, 2, 64, 0), EntityType.PIG));
		steve.attack(world.spawnEntity(new Location(world, 0, 64, 2), EntityType.COW));
		server.tick(100);
		plugin.setEnabled(false);
		server.getLog().forEach(System.out::println);
		System.out.println("Steve: health " + steve.getHealth() + ", velocity " + steve.getVelocity());
	}
}
