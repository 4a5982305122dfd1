// Bukkit API stand-in.
package org.bukkit.entity;

import java.util.UUID;
import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.*;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final UUID id = UUID.randomUUID();
    private final String name;
    private final boolean op;
    private Player killer;

    public Player(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    public boolean isOnline() { return Bukkit.getPlayer(id) == this; }
    /**
     * Any permission is granted exactly when the player is op, ignoring the per-permission
     * defaults Bukkit applies.
     */
    public boolean hasPermission(String permission) { return op; }
    public Server getWorld() { return Bukkit.getServer(); }
    public Location getLocation() { return new Location(); }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    public Player spigot() { return this; }
    public void sendMessage(String message) { print(ChatColor.stripColor(message)); }
    public void sendMessage(ChatMessageType type, BaseComponent... message) { print(type + ": " + BaseComponent.toPlainText(message)); }
    public void playSound(Location location, Sound sound, float volume, float pitch) { print("sound " + sound); }
    public void setHealth(double health) { print("health " + health); }
    public void print(String line) { System.out.println("[" + name + "] " + line); }
}
