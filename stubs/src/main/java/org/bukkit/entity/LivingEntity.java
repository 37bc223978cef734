// Stand-in for the Bukkit API: an entity with health (an int, as in the 1.4/1.5 API).
package org.bukkit.entity;

public interface LivingEntity extends Entity {
	void damage(int amount);

	int getHealth();
}
