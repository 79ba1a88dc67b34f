package org.bukkit.event;

/* Stand-in for Bukkit's Event: the event type and priority that a listener is registered with. */
public class Event {
	public enum Type { PLAYER_CHAT }

	public enum Priority { Normal }
}
