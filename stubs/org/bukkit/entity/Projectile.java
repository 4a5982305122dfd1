// Bukkit API stand-in.
package org.bukkit.entity;

public class Projectile {
    private final Player shooter;

    public Projectile(Player shooter) { this.shooter = shooter; }
    public Player getShooter() { return shooter; }
}
