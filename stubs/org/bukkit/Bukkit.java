// Bukkit API stand-in.
package org.bukkit;

import java.util.UUID;
import org.bukkit.boss.*;
import org.bukkit.entity.Player;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }

    public static Player getPlayer(UUID id) {
        return server.players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /**
     * All three arguments are dropped, whereas Bukkit's bar keeps the given title.
     */
    public static BossBar createBossBar(String title, BarColor color, BarStyle style) { return new BossBar(); }

    public static void broadcastMessage(String message) { server.players.values().forEach(p -> p.sendMessage(message)); }
}
