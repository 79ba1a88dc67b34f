/*
 * Holds the plugin instance in a static field and overrides no event handlers.
 */
package me.valravo.QuotePlugin;

import org.bukkit.event.player.PlayerListener;

public class QuotePluginPlayerListener extends PlayerListener {
    public static QuotePlugin plugin;
    
    public QuotePluginPlayerListener(QuotePlugin instance) {
        plugin = instance;
    }       
    
}
