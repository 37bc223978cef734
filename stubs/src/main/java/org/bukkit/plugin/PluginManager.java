// Stand-in for the Bukkit plug-in manager: registers the @EventHandler methods of a listener and
// calls each whose parameter takes the event fired, unless its plug-in is disabled.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private record Registration(JavaPlugin plugin, Listener listener, Method method) {
	}

	private final List<Registration> registrations = new ArrayList<>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				registrations.add(new Registration(plugin, listener, method));
			}
		}
	}

	public void callEvent(Object event) {
		for (Registration r : new ArrayList<>(registrations)) {
			if (r.plugin().isEnabled() && r.method().getParameterTypes()[0].isInstance(event)) {
				try {
					r.method().invoke(r.listener(), event);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e.getCause());
				}
			}
		}
	}
}
