/*
 * Stores numbered quotes in an in-memory map, lets players chat them out, and lets players or the
 * console add and delete them. On enable, the map is rebuilt from the plugin configuration, whose
 * top-level keys are quote IDs, each holding id, sender, author and quote values. On disable and
 * after each delete, the whole map is written back by clearing every key and re-adding one entry
 * per quote. onCommand routes the quote, addquote and deletequote commands to helpers, which check
 * the sender type and Bukkit permission before touching the map. New quotes take the lowest free
 * positive ID, so deleted IDs are reused.
 */
package me.valravo.QuotePlugin;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.config.Configuration;

public class QuotePlugin extends JavaPlugin {
    Logger log = Logger.getLogger("Minecraft");
    private final QuotePluginPlayerListener playerListener = new QuotePluginPlayerListener(this);
    Configuration config;
    PluginManager pm;
    /**
     * Static, so it outlives a re-enable; setupPermissions fills it at most once and leaves it
     * null when the Permissions plugin is absent.
     */
    public static PermissionHandler permissionHandler;
    private String version;
    static String mainDirectory = "plugins/QuotePlugin";
    static File quotesFile = new File(mainDirectory + File.separator
		    + "config.yml");
    private final String logPrefix = "[QuotePlugin] ";
    private final String commandSendQuote = "quote";
    private final String commandAddQuote = "addquote";
    private final String commandDeleteQuote = "deletequote";
    private final String strPermissionSendQuote = "QuotePlugin.send";
    private final String strPermissionAddQuote = "QuotePlugin.add";
    private final String strPermissionDeleteQuote = "QuotePlugin.delete";
    private final Permission permissionSendQuote = new Permission(strPermissionSendQuote);
    private final Permission permissionAddQuote = new Permission(strPermissionAddQuote);
    private final Permission permissionDeleteQuote = new Permission(strPermissionDeleteQuote);
    /**
     * Maps quote ID to quote; it is created empty in checkProperties, so every method that reads
     * it depends on onEnable having run first.
     */
    private Map<Integer, Quote> quoteMap;
	
    public void onDisable() {
		saveProperties();
		log.info(logPrefix + "QuotePlugin v" + version + " disabled.");
    }
   
    public void onEnable() {
    	// Must run first because it creates config and quoteMap, which the save in onDisable also
    	// relies on.
    	checkProperties();
		enableEvents();
		// Reads the version before enabledMessage prints it.
		loadVersion();
		setupPermissions();		
		enabledMessage();	
    }
    
    private void setupPermissions() {
	    if (QuotePlugin.permissionHandler != null) {
			return;
	    }
	
	    Plugin permissionsPlugin = this.getServer().getPluginManager().getPlugin("Permissions");
	
	    if (permissionsPlugin == null) {
	    	log.info(logPrefix + "Permission system not detected, defaulting to OP");
	    	return;
	    }
	
	    QuotePlugin.permissionHandler = ((Permissions) permissionsPlugin).getHandler();
	    log.info(logPrefix + "Found and will use plugin "
			    + permissionsPlugin.getDescription().getFullName());
    }
    
    private void checkProperties() {
    	config = this.getConfiguration();
    	quoteMap = new HashMap<Integer, Quote>();
    	
    	// An empty config means nothing is stored yet, so the empty map is saved to create the
    	// file; otherwise quotes are loaded from it.
    	if (config.getAll().isEmpty()) {
			saveProperties();
	    } else {
			loadProperties();
	    }
    }
    
    private void loadProperties() {
    	config = this.getConfiguration();
    	List<String> keyList = config.getKeys();
    	
    	// Each top-level key is a quote ID, e.g. key "3" with 3.sender, 3.author and 3.quote; the
    	// stored id value is not read back because the key supplies it, and a non-numeric key
    	// makes parseInt throw.
    	for(String key : keyList) {
    		String tempSender = config.getString(key + ".sender");
			String tempAuthor = config.getString(key + ".author");
			String tempQuote = config.getString(key + ".quote");
			quoteMap.put(Integer.parseInt(key), new Quote(Integer.parseInt(key), tempSender, tempAuthor, tempQuote));
    	}
    }
    
    private void clearProperties() {
    	List<String> keyList = config.getKeys();
    	
    	// Removes whole top-level entries so IDs already deleted from the map do not linger in the
    	// file when saveProperties rewrites it.
    	for(String key : keyList) {
    		config.removeProperty(key);
    	}    	
    }
    
    private void saveProperties() {   	
    	clearProperties();
    	
    	if (!quoteMap.isEmpty()) {
	    	for(Integer key : quoteMap.keySet()) {
			    // Writes four properties under the quote's ID key, the same layout loadProperties
			    // reads back.
			    config.setProperty(key.toString() + ".id", quoteMap.get(key).getId());
			    config.setProperty(key.toString() + ".sender", quoteMap.get(key).getSender());
			    config.setProperty(key.toString() + ".author", quoteMap.get(key).getAuthor());
			    config.setProperty(key.toString() + ".quote", quoteMap.get(key).getQuote());
	    	}
    	}    	
	    // Runs even with an empty map, writing out the cleared config.
	    config.save();
    }    
    
    private void enableEvents() {
    	pm = getServer().getPluginManager();
	    pm.registerEvent(Event.Type.PLAYER_CHAT, playerListener, Event.Priority.Normal, this);
    }
    
    private void loadVersion() {
    	PluginDescriptionFile pdf = this.getDescription();
	    version = pdf.getVersion();
    }
    
    private void enabledMessage() {
    	log.info(logPrefix + "QuotePlugin v" + version + " enabled");
    }
        
    /**
     * A player with QuotePlugin.send chats a random quote when there is no argument, or the quote
     * with the given ID when there is one argument. The console gets a refusal. Returns false for
     * a player lacking the permission, for more than one argument, for bad or unknown IDs and for
     * other sender types.
     */
    private boolean commandSendQuote(final CommandSender sender, final String[] args) {
    	boolean rtnBoolean = false;
    	
    	if (sender instanceof Player ) {
    		Player player = (Player) sender;
    		
    		if (player.hasPermission(permissionSendQuote)) {
    			if (args.length == 0) {
    				// With an empty map, randomQuote returns placeholder text, which is chatted
    				// like a quote.
    				player.chat(randomQuote());
    				rtnBoolean = true;
    			} else if (args.length == 1) {
    				try {
    					int quoteID = Integer.parseInt(args[0]);
    					// getQuote throws before anything is chatted if the ID is missing, so the
    					// result stays false.
    					player.chat(getQuote(quoteID));
    					rtnBoolean = true;
    				} catch (NumberFormatException ex) {
    					sender.sendMessage(logPrefix + "Invalid argument");
    				} catch (NoSuchElementException ex) {
    					sender.sendMessage(logPrefix + "Quote not found");
    				}
    			} else {
    				sender.sendMessage(logPrefix + "Invalid argument");
    			}
    		}
    		} else if ( sender instanceof ConsoleCommandSender ) {    		
    			sender.sendMessage("[QuotePlugin] You can't send quotes from console");
    			rtnBoolean = true;
    		}
    	return rtnBoolean;
    }
    
    /**
     * Joins the arguments and splits at the first comma: args ["Bob,", "hello", "world"] give
     * "Bob, hello world ", author "Bob" and quote "hello world". Input without a comma returns
     * false, as does a player without QuotePlugin.add.
     */
    private boolean commandAddQuote(final CommandSender sender, final String[] args) {    	
    	boolean rtnBoolean = false;
    	String quote = "";
    	
    	for (int i = 0; i < args.length; i++) {
    		quote = quote + args[i] + " ";    		
    	}
    	
    	// Expected format: "<author>, <quote>"
    	if (quote.indexOf(",") < 0) {
    		return rtnBoolean;
    	}
    	
    	String author = quote.substring(0, quote.indexOf(","));
    	quote = quote.substring(quote.indexOf(",") + 1);
    	author = author.trim();
    	quote = quote.trim();
    	
    	// Two arguments are needed, so a single argument such as "Bob,hi" is rejected even though
    	// it holds a comma.
    	if (args.length >= 2) {
    		if (sender instanceof Player ) {
    			Player player = (Player) sender;
    			
    			if (player.hasPermission(permissionAddQuote)) {
    				rtnBoolean = addQuote(sender, author, quote);
    			}
    		} else if (sender instanceof ConsoleCommandSender ) {
    			rtnBoolean = addQuote(sender, author, quote);
    		}
    	}
    	    	
    	return rtnBoolean;
    }
    
    /**
     * Takes the first argument as the ID and ignores any further ones; players need
     * QuotePlugin.delete, while the console needs no permission.
     */
    private boolean commandDeleteQuote(final CommandSender sender, final String[] args) {
    	boolean rtnBoolean = false;
    	
    	if (args.length >= 1) {
    		try {
    			int quoteID = Integer.parseInt(args[0]);
    			if (sender instanceof Player ) {
    				Player player = (Player) sender;    			
    				if (player.hasPermission(permissionDeleteQuote)) {
    					// The result is set before deleteQuote runs, so an unknown ID still
    					// returns true after the "Quote not found" message.
    					rtnBoolean = true;
			    		deleteQuote(quoteID);
    				}
    			} else if (sender instanceof ConsoleCommandSender ) {
    				rtnBoolean = true;
    				deleteQuote(quoteID);
    			}
    		} catch (NumberFormatException ex) {
    			sender.sendMessage("Invalid argument");
    		} catch (NoSuchElementException ex){
    			sender.sendMessage("Quote not found");
    		} 
    	}
    	return rtnBoolean;
    }
    
    @Override
   /*
       * This method is called whenever a registered command is received.
       */
      public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
          
          // Dispatches on the registered command name, not the alias typed; unmatched names return
          // true.
          String command = cmd.getName();          
          boolean rtnBoolean = true;
          
          if (command.equalsIgnoreCase(commandSendQuote)) {       	  
        	  rtnBoolean = commandSendQuote(sender, args);
          } else if (command.equalsIgnoreCase(commandAddQuote)) {
        	  rtnBoolean = commandAddQuote(sender, args);
          } else if (command.equalsIgnoreCase(commandDeleteQuote)) {
        	  rtnBoolean = commandDeleteQuote(sender, args);
          }         
          
          return rtnBoolean;
      }
    
    /**
     * Removing a quote saves the file at once, unlike addQuote, which only changes the map.
     */
    private void deleteQuote(int quoteID) {
    	if (quoteMap.containsKey(quoteID)) {
    		quoteMap.remove(quoteID);
    		saveProperties();
    	} else {
    		throw new NoSuchElementException();
    	}    	
    }
    
    // Returns the lowest positive ID not yet in use.
    private int firstAvailableID(final Set<Integer> setID) {
    	
    	int rtnInteger = 1;
    	
    	if (!setID.isEmpty()) {
    		Integer[] arrayID = setID.toArray(new Integer[0]);    		
    		Arrays.sort(arrayID);
    		
    		// Default when IDs 1 to n are all taken, e.g. {1,2,3} gives 4.
    		rtnInteger = arrayID.length+1;
    		
    		int i = 0;   		
    		boolean isFound = false;
    		while (!isFound && i < arrayID.length) {
    			// The first slot whose sorted ID is not its index plus one is the gap: {1,2,4}
    			// breaks at index 2 and gives 3, while {2,5} breaks at index 0 and gives 1.
    			if (arrayID[i] != i + 1) {
    				isFound = true;
    				rtnInteger = i + 1;
    			}
    			i++;
    		}
    		
    	}
    	
    	return rtnInteger;    	
    }
    
    private boolean addQuote(final CommandSender sender, String author, String quote) {
    	boolean rtnBoolean = false;
    	String senderName;
    	
		// Chooses the name stored as the quote's sender: the player name, "Console", or the
		// sender's toString for any other source.
		if (sender instanceof Player ) {
			senderName = ((Player)sender).getName();
		} else if (sender instanceof ConsoleCommandSender ) {			
			senderName = "Console";
		} else {
			senderName = sender.toString();
		}
    	
		// Deleted IDs are reused here, so an ID can later point at a different quote.
		int newQuoteID = firstAvailableID(quoteMap.keySet());
    	// The new quote lives only in the map until saveProperties runs, on disable or after a
    	// delete.
    	quoteMap.put(newQuoteID, new Quote(newQuoteID, senderName, author, quote));    	
    	rtnBoolean = true;        	
    	    	
    	return rtnBoolean;
    }
    
    /**
     * Returns the chat line for one ID and throws NoSuchElementException for an unknown ID, which
     * commandSendQuote turns into a message.
     */
    private String getQuote(int quoteID) {
    	
    	    	
		if (quoteMap.keySet().contains(quoteID)) {
			return quoteMap.get(quoteID).toString();
		} else {
    		throw new NoSuchElementException();    		    		
    	}
    }
    
    private String randomQuote(){
    	String rtnString;
    	Random random = new Random();
    	
    	if (!quoteMap.keySet().isEmpty()) {
		   	// Copies the keys to an array so a uniform random index can pick one; a new Random is
		   	// created on each call.
		   	Integer[] arrayID = quoteMap.keySet().toArray(new Integer[0]);
		   	int quoteID = arrayID[random.nextInt(arrayID.length)];
	   		rtnString = quoteMap.get(quoteID).toString();	    		
    	} else {
    		rtnString = "This isn't a quote";
    	}

    	return rtnString;
    }
}
