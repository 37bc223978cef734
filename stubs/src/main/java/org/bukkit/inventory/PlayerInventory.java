// Stand-in for the Bukkit API: a player's 36 inventory slots, holding the live stacks.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {
	private final ItemStack[] slots = new ItemStack[36];

	public ItemStack getItem(int index) {
		return slots[index];
	}

	public void setItem(int index, ItemStack item) {
		slots[index] = item;
	}

	public void clear(int index) {
		slots[index] = null;
	}

	/** The first slot holding that material, or -1. */
	public int first(Material material) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].getType() == material) {
				return i;
			}
		}
		return -1;
	}

	public boolean contains(Material material) {
		return first(material) >= 0;
	}
}
