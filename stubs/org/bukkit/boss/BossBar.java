// Bukkit API stand-in.
package org.bukkit.boss;

import java.util.*;
import org.bukkit.entity.Player;

public class BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private double progress;

    public List<Player> getPlayers() { return players; }
    /**
     * The new title shows only at the next setProgress or addPlayer, unlike Bukkit, which updates
     * it at once.
     */
    public void setTitle(String title) { this.title = title; }

    public void setProgress(double progress) {
        this.progress = progress;
        players.forEach(this::show);
    }

    public void addPlayer(Player player) {
        players.add(player);
        show(player);
    }

    public void removeAll() {
        players.forEach(p -> p.print("boss bar removed"));
        players.clear();
    }

    private void show(Player player) { player.print("boss bar: " + title + " " + Math.round(progress * 100) + "%"); }
}
