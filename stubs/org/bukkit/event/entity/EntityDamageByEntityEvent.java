// Bukkit API stand-in.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class EntityDamageByEntityEvent {
    private final Object damager;
    private final Player entity;

    public EntityDamageByEntityEvent(Object damager, Player entity) {
        this.damager = damager;
        this.entity = entity;
    }

    public Object getDamager() { return damager; }
    public Player getEntity() { return entity; }
}
