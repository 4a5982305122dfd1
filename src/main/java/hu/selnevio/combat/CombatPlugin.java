/*
 * Tags two players as in combat when one hurts the other, directly or with a projectile, on a
 * world with PvP enabled. Each tagged player gets a countdown in seconds in a shared map. A
 * repeating task lowers that countdown and refreshes a boss bar and action-bar text until it runs
 * out. Event handlers reset the countdown on new hits, clear it on death, kill players who log out
 * while tagged, and block listed commands. Boss bars sit in a second map keyed by the same UUID
 * and are removed whenever a timer entry goes.
 */
package hu.selnevio.combat;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class CombatPlugin extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Seconds left per player UUID. Having a key here is what marks a player as tagged for the
     * death, quit and command handlers.
     */
    private final Map<UUID, Integer> combatTimers = new ConcurrentHashMap<>();
    /**
     * One bar per tagged player, created lazily in updateDisplays and dropped through
     * removeBossBar.
     */
    private final Map<UUID, BossBar> bossBars = new ConcurrentHashMap<>();
    
    /**
     * Cached from config; it is the full timer length and also the denominator for boss bar
     * progress.
     */
    private int combatDuration;
    /**
     * Used only when the config has no "prefix" key, and passed through color like any other
     * message.
     */
    private final String defaultPrefix = "&#FF4545B&#FF3F3Fr&#FF3838u&#FF3232C&#FF2C2Co&#FF2626m&#FF1F1Fb&#FF1919a&#FF1313t&#FF0D0DT&#FF0606a&#FF0000g ";
    /**
     * The '#' is optional, so both "&#FF0000" and "&FF0000" match; group 1 holds the six hex
     * digits.
     */
    private final Pattern hexPattern = Pattern.compile("&#?([A-Fa-f0-9]{6})");

    @Override
    public void onEnable() {
        saveDefaultConfig();
        combatDuration = getConfig().getInt("combat-duration", 30);
        
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("brucombat").setExecutor(this);

        // Counts down every player's combat timer once per second
        new BukkitRunnable() {
            @Override
            public void run() {
                if (combatTimers.isEmpty()) return;

                // ConcurrentHashMap iterators are weakly consistent, so removing and updating here
                // while event handlers also change the map does not throw
                // ConcurrentModificationException.
                Iterator<Map.Entry<UUID, Integer>> iterator = combatTimers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<UUID, Integer> entry = iterator.next();
                    UUID uuid = entry.getKey();
                    int time = entry.getValue();

                    Player player = Bukkit.getPlayer(uuid);
                    // Players who are no longer online are dropped silently, without the end
                    // message or sound.
                    if (player == null || !player.isOnline()) {
                        iterator.remove();
                        removeBossBar(uuid);
                        continue;
                    }

                    // A timer is set to 30 on a hit and ticks 29, 28, down to 1; the next tick
                    // sees 1 and ends the tag instead of showing 0.
                    if (time <= 1) {
                        iterator.remove();
                        removeBossBar(uuid);
                        player.sendMessage(color(getPrefix() + getConfig().getString("messages.combat-ended")));
                        playSound(player, "combat-end");
                    } else {
                        int newTime = time - 1;
                        // setValue on a ConcurrentHashMap entry writes through to the map.
                        entry.setValue(newTime);
                        updateDisplays(player, newTime);
                    }
                }
            }
        }.runTaskTimer(this, 0L, 20L);
    }

    private void updateDisplays(Player player, int time) {
        // The bar is built once per tag with color and style from config; names not in BarColor or
        // BarStyle make valueOf throw IllegalArgumentException.
        BossBar bar = bossBars.computeIfAbsent(player.getUniqueId(), k -> {
            BarColor color = BarColor.valueOf(getConfig().getString("bossbar.color", "RED"));
            BarStyle style = BarStyle.valueOf(getConfig().getString("bossbar.style", "SOLID"));
            return Bukkit.createBossBar("", color, style);
        });

        String title = color(getConfig().getString("bossbar.title", "Harcban vagy: {time}s")
                .replace("{time}", String.valueOf(time)));
        bar.setTitle(title);

        // For example, 15 of 30 gives 0.5. The clamp matters after a reload lowers the duration: a
        // timer still at 30 with a new duration of 10 gives 3.0, which is clamped to 1.0.
        double progress = (double) time / combatDuration;
        bar.setProgress(Math.max(0.0, Math.min(1.0, progress)));

        // Without this check the player would be added again on every tick.
        if (!bar.getPlayers().contains(player)) {
            bar.addPlayer(player);
        }

        String abMsg = color(getConfig().getString("messages.action-bar", "&cHarcban vagy még: {time} másodpercig").replace("{time}", String.valueOf(time)));
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(abMsg));
    }

    private void removeBossBar(UUID uuid) {
        BossBar bar = bossBars.remove(uuid);
        if (bar != null) bar.removeAll();
    }

    /**
     * With HIGHEST priority and ignoreCancelled, hits already cancelled by other plugins at lower
     * priorities never tag anyone.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        if (!event.getEntity().getWorld().getPVP()) return;

        Player victim = (Player) event.getEntity();
        Player attacker = null;

        if (event.getDamager() instanceof Player) {
            attacker = (Player) event.getDamager();
        } else if (event.getDamager() instanceof Projectile) {
            Projectile projectile = (Projectile) event.getDamager();
            if (projectile.getShooter() instanceof Player) {
                attacker = (Player) projectile.getShooter();
            }
        }

        // Hurting oneself, for example with one's own arrow, tags nobody.
        if (attacker != null && !attacker.equals(victim)) {
            handleCombat(attacker);
            handleCombat(victim);
        }
    }

    private void handleCombat(Player player) {
        // put returns the old value, so null means the player was not tagged yet and only then
        // gets the start message and sound; a repeat hit just resets to the full duration.
        Integer previousTime = combatTimers.put(player.getUniqueId(), combatDuration);
        if (previousTime == null) {
            player.sendMessage(color(getPrefix() + getConfig().getString("messages.combat-started")));
            playSound(player, "combat-start");
        }
        // Shows the full duration at once instead of waiting for the next tick.
        updateDisplays(player, combatDuration);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDeath(PlayerDeathEvent e) {
    	Player victim = e.getEntity();
        UUID uuid = victim.getUniqueId();
        // Only tagged victims get the custom death message and sound; the killer keeps their own
        // tag.
        if (combatTimers.containsKey(uuid)) {
        	combatTimers.remove(uuid);
            removeBossBar(uuid);
            
            if (victim.getKiller() != null) {
                String deathMsg = getConfig().getString("messages.death-message", "&c{victim}-t megölte {killer} harc közben!");
                e.setDeathMessage(color(deathMsg.replace("{victim}", victim.getName()).replace("{killer}", victim.getKiller().getName())));
                
                try {
                	// The sound plays in the world at the death spot; an unknown sound name is
                	// swallowed so the rest of death handling goes on.
                	victim.getWorld().playSound(victim.getLocation(), Sound.valueOf(getConfig().getString("sounds.death-sound", "ENTITY_LIGHTNING_BOLT_THUNDER")), 1f, 1f);
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player player = e.getPlayer();
        UUID uuid = player.getUniqueId();
        // remove both tests for a tag and clears it in one step, so onDeath no longer sees this
        // player as tagged when the player is killed below.
        if (combatTimers.remove(uuid) != null) {
            removeBossBar(uuid);
            player.setHealth(0.0);
            String quitMsg = getConfig().getString("messages.quit-message", "&c{player} harc közben lépett ki, ezért meghalt!");
            Bukkit.broadcastMessage(color(quitMsg.replace("{player}", player.getName())));
        }
    }

    /**
     * LOWEST priority lets the block cancel the command before most other handlers act on it.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent e) {
        Player player = e.getPlayer();
        if (combatTimers.containsKey(player.getUniqueId())) {
            String[] args = e.getMessage().toLowerCase().split(" ");
            // Strips a namespace up to the last colon, so "/essentials:home" becomes "/home";
            // matching is exact afterwards, so "/homes" is not blocked.
            String command = args[0].replaceFirst("^/.*:", "/");
            
            List<String> blockedCommands = getConfig().getStringList("blocked-commands");
            // A missing or empty list falls back to these built-in commands.
            if (blockedCommands.isEmpty()) blockedCommands = Arrays.asList("/home", "/tpa", "/spawn", "/p", "/plotme", "/rtp", "/warp");
            
            if (blockedCommands.contains(command)) {
                e.setCancelled(true);
                player.sendMessage(color(getPrefix() + getConfig().getString("messages.combat-teleport-blocked")));
                playSound(player, "combat-blocked");
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender s, Command c, String l, String[] a) {
        // Only the "reload" subcommand is handled; returning false lets Bukkit show the command's
        // usage.
        if (a.length > 0 && a[0].equalsIgnoreCase("reload")) {
            if (!s.hasPermission("brucombat.reload")) {
                s.sendMessage(ChatColor.RED + "Nincs ehhez jogosultságod!");
                return true;
            }
            reloadConfig();
            // Running timers keep their values; only new tags and progress calculations use the
            // new duration.
            combatDuration = getConfig().getInt("combat-duration", 30);
            s.sendMessage(color(getPrefix() + "&#47ff47A konfiguráció újratöltve!"));
            return true;
        }
        return false;
    }

    private String getPrefix() {
        // Read on each call so a reload takes effect without caching.
        return getConfig().getString("prefix", defaultPrefix);
    }

    // Converts "&#RRGGBB" hex codes and legacy '&' codes into chat colors
    private String color(String message) {
        // null, which a missing config key can produce, and empty input both give "".
        if (message == null || message.isEmpty()) return "";
        Matcher matcher = hexPattern.matcher(message);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            // Hex codes are converted first because ChatColor.of needs the "#RRGGBB" form that the
            // pattern captures.
            matcher.appendReplacement(buffer, ChatColor.of("#" + matcher.group(1)).toString());
        }
        matcher.appendTail(buffer);
        return ChatColor.translateAlternateColorCodes('&', buffer.toString());
    }

    private void playSound(Player p, String path) {
        try {
            // For example, path "combat-start" reads "sounds.combat-start"; a missing key plays
            // nothing, and an unknown sound name is swallowed by the catch.
            String soundStr = getConfig().getString("sounds." + path);
            if (soundStr != null) {
                p.playSound(p.getLocation(), Sound.valueOf(soundStr), 1f, 1f);
            }
        } catch (IllegalArgumentException ignored) {}
    }
}
