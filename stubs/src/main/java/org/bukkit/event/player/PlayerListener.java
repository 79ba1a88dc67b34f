package org.bukkit.event.player;

/* Stand-in for Bukkit's PlayerListener: a listener of player events, with no handler of its own. */
public class PlayerListener {
}
