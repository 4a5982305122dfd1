// Stand-in for the Spigot server, its plug-in manager and its one world; README.md lists the lines it runs.
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.util.*;
import net.md_5.bungee.config.*;
import org.bukkit.command.Command;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Runnable, long[]> tasks = new HashMap<>();
    private boolean pvp = true;
    private long tick;

    public Server() throws Exception {
        Bukkit.server = this;
        Configuration yml = ConfigurationProvider.getProvider(YamlConfiguration.class).load(Server.class.getResourceAsStream("/plugin.yml"));
        for (String name : yml.getSection("commands").getKeys()) commands.put(name, new Command(yml.getString("commands." + name + ".usage")));
        JavaPlugin plugin = (JavaPlugin) Class.forName(yml.getString("main")).getDeclaredConstructor().newInstance();
        plugin.configFile = new File("plugins/" + yml.getString("name"), "config.yml");
        plugin.onEnable();
        System.out.println(yml.getString("name") + " enabled");
    }

    public Server getPluginManager() { return this; }
    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }
    public Command getCommand(String name) { return commands.get(name); }
    public void runTaskTimer(Runnable task, long delay, long period) { tasks.put(task, new long[] {tick + delay, period}); }
    public boolean getPVP() { return pvp; }

    /**
     * Every joined player hears the sound wherever it is, unlike Bukkit, where a world sound
     * reaches only players near the location.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        players.values().forEach(p -> p.playSound(location, sound, volume, pitch));
    }

    /**
     * Handlers run in registration and getMethods order, and priority and ignoreCancelled are
     * ignored. Bukkit instead orders handlers by priority and skips cancelled events for
     * ignoreCancelled handlers.
     */
    private <T> T call(T event) throws Exception {
        for (Listener listener : listeners)
            for (Method method : listener.getClass().getMethods())
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) method.invoke(listener, event);
        return event;
    }

    public void run(String line) throws Exception {
        String[] w = line.trim().split(" ", 3);
        String name = w.length > 1 ? w[1] : "", rest = w.length > 2 ? w[2] : "";
        Player player = players.get(name), other = players.get(rest);
        switch (w[0]) {
            case "join" -> players.put(name, new Player(name, rest.equals("op")));
            case "hit" -> call(new EntityDamageByEntityEvent(player, other));
            case "shoot" -> call(new EntityDamageByEntityEvent(new Projectile(player), other));
            case "chat" -> {
                if (call(new PlayerCommandPreprocessEvent(player, rest)).isCancelled()) return;
                String[] args = rest.substring(1).split(" ");
                Command command = commands.get(args[0]);
                if (command == null) player.sendMessage("Unknown command: " + args[0]);
                else command.execute(player, args[0], Arrays.copyOfRange(args, 1, args.length));
            }
            case "quit" -> {
                call(new PlayerQuitEvent(player));
                players.remove(name);
            }
            case "die" -> {
                player.setKiller(other);
                Bukkit.broadcastMessage(call(new PlayerDeathEvent(player, name + " died")).getDeathMessage());
            }
            case "wait" -> {
                for (long end = tick + 20 * Long.parseLong(name); tick < end; tick++)
                    for (Map.Entry<Runnable, long[]> task : tasks.entrySet())
                        if (task.getValue()[0] <= tick) {
                            task.getValue()[0] += task.getValue()[1];
                            task.getKey().run();
                        }
            }
            case "pvp" -> pvp = name.equals("on");
            default -> throw new IllegalArgumentException("Unknown line: " + line);
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        for (Scanner in = new Scanner(System.in); in.hasNextLine(); )
            try {
                server.run(in.nextLine());
            } catch (Exception e) {
                System.out.println(e);
            }
    }
}
