// Stand-in for the Bukkit server: loads a plug-in from its jar or classes folder, holds the world,
// the scheduler and the plug-in manager, advances ticks, and keeps every log line and effect shown.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	/** An effect shown at a location, to one player, or to the whole world where {@code to} is null. */
	public record ShownEffect(Effect effect, Location location, int data, Player to) {
	}

	private final String version;
	private final Logger logger = Logger.getAnonymousLogger();
	private final List<String> log = new ArrayList<>();
	private final List<ShownEffect> effects = new ArrayList<>();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();
	private final World world = new World(this);

	public Server() {
		this("v1_5_R2");
	}

	/** The CraftBukkit version decides which kind of mobs the world spawns. */
	public Server(String version) {
		this.version = version;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				log.add(record.getLevel() + " " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	public String getVersion() {
		return version;
	}

	public Logger getLogger() {
		return logger;
	}

	public List<String> getLog() {
		return log;
	}

	public List<ShownEffect> getEffects() {
		return effects;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public World getWorld() {
		return world;
	}

	public Player[] getOnlinePlayers() {
		return world.getPlayers().toArray(new Player[0]);
	}

	public void broadcastMessage(String message) {
		logger.info(message);
	}

	public void showEffect(Effect effect, Location location, int data, Player to) {
		effects.add(new ShownEffect(effect, location, data, to));
		logger.info("Effect " + effect + " (" + data + ") at " + location + " to " + (to == null ? "the world" : to.getName()));
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			scheduler.tick();
		}
	}

	/**
	 * Reads the plugin.yml of a jar or classes folder, loads its main class and gives it this server,
	 * its description and a data folder named after it; enabling is left to the caller.
	 */
	public JavaPlugin loadPlugin(File from, File pluginsFolder) throws IOException, ReflectiveOperationException {
		URLClassLoader loader = new URLClassLoader(new URL[] {from.toURI().toURL()}, getClass().getClassLoader());
		PluginDescriptionFile description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		File dataFolder = new File(pluginsFolder, description.getName());
		dataFolder.mkdirs();
		plugin.init(this, description, dataFolder);
		return plugin;
	}
}
