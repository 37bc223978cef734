// Stand-in for the Bukkit API: a mob that lives in water, such as a squid.
package org.bukkit.entity;

public interface WaterMob extends LivingEntity {
}
