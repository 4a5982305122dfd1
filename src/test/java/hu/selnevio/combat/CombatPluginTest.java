/*
 * Runs the combat plugin inside the Server class and checks what each player is shown, reading
 * printed lines of the form [name] message. Before each test, start deletes the saved config,
 * sends System.out into a buffer, builds a Server (its constructor enables the plugin) and joins
 * Alice, Bob as op, and Carol. stop puts System.out back. Tests feed script lines through run and
 * assert on the text it returns.
 */
package hu.selnevio.combat;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import org.bukkit.Server;
import org.junit.*;

public class CombatPluginTest {
    private static final PrintStream STDOUT = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @Before
    public void start() throws Exception {
        // This lets saveDefaultConfig write a fresh default, so the duration appended in
        // reloadReadsNewDuration does not carry into later tests.
        Files.deleteIfExists(Paths.get("plugins/BruCombat/config.yml"));
        System.setOut(new PrintStream(out, true, "UTF-8"));
        server = new Server();
        // Only Bob is op, which makes him the only player allowed to use /brucombat reload.
        run("join Alice", "join Bob op", "join Carol");
    }

    @After
    public void stop() {
        System.setOut(STDOUT);
    }

    private String run(String... lines) throws Exception {
        // Drops earlier output, so the result holds only what these lines printed.
        out.reset();
        for (String line : lines) server.run(line);
        return out.toString("UTF-8");
    }

    private static void assertShows(String shown, String... lines) {
        // The trailing newline makes each expected text end a line. On failure, the message shows
        // the whole output.
        for (String line : lines) assertTrue(shown, shown.contains(line + "\n"));
    }

    @Test
    public void hitOrShotTagsBothAndStartsOnce() throws Exception {
        assertShows(run("hit Alice Bob"), "[Alice] BruCombatTag Harcba kerültél!", "[Bob] sound ENTITY_ENDER_DRAGON_GROWL",
                "[Alice] boss bar: Harcban vagy: 30s 100%", "[Bob] ACTION_BAR: Harcban vagy még: 30 másodpercig");
        // Alice is already tagged, so Carol's shot resets her bar to 100% without a second entry
        // message.
        String shot = run("wait 1", "shoot Carol Alice");
        assertShows(shot, "[Carol] BruCombatTag Harcba kerültél!", "[Alice] boss bar: Harcban vagy: 30s 100%");
        assertFalse(shot.contains("[Alice] BruCombatTag"));
    }

    @Test
    public void pvpOffAndSelfHitTagNobody() throws Exception {
        assertEquals("", run("pvp off", "hit Alice Bob", "pvp on", "hit Alice Alice", "wait 1"));
    }

    @Test
    public void countdownEndsAfterExactlyTheDuration() throws Exception {
        run("hit Alice Bob");
        // With 1 of 30 seconds left, the bar prints round(1/30 × 100) = 3%.
        String shown = run("wait 29");
        assertShows(shown, "[Alice] boss bar: Harcban vagy: 1s 3%", "[Bob] ACTION_BAR: Harcban vagy még: 1 másodpercig");
        assertFalse(shown.contains("harcban."));
        assertShows(run("wait 1"), "[Alice] BruCombatTag Már nem vagy harcban.", "[Bob] sound ENTITY_PLAYER_LEVELUP", "[Bob] boss bar removed");
        // No output here shows the countdown stopped once it ended.
        assertEquals("", run("wait 1"));
    }

    @Test
    public void teleportBlockedOnlyInCombat() throws Exception {
        run("hit Alice Bob");
        assertEquals("[Bob] BruCombatTag Harc közben nem teleportálhatsz!\n[Bob] sound ENTITY_VILLAGER_NO\n".repeat(2), run("chat Bob /home", "chat Bob /essentials:home"));
        // /msg is not blocked for Bob, and Carol is not tagged, so both commands reach dispatch.
        assertShows(run("chat Bob /msg", "chat Carol /home"), "[Bob] Unknown command: msg", "[Carol] Unknown command: home");
    }

    @Test
    public void quitInCombatKills() throws Exception {
        run("hit Alice Bob");
        assertShows(run("quit Bob"), "[Bob] health 0.0", "[Alice] Bob harc közben lépett ki, ezért meghalt!");
        assertEquals("", run("quit Carol"));
    }

    @Test
    public void deathInCombatHasOwnMessageWithKiller() throws Exception {
        run("hit Alice Bob");
        assertShows(run("die Alice Bob"), "[Alice] boss bar removed", "[Carol] Alice-t megölte Bob harc közben!", "[Carol] sound ENTITY_LIGHTNING_BOLT_THUNDER");
        // With no killer, the server's default death message is kept.
        assertShows(run("die Bob"), "[Bob] boss bar removed", "[Carol] Bob died");
    }

    @Test
    public void reloadReadsNewDuration() throws Exception {
        Files.write(Paths.get("plugins/BruCombat/config.yml"), "combat-duration: 5\n".getBytes(), StandardOpenOption.APPEND);
        assertShows(run("chat Bob /brucombat reload", "hit Alice Bob"), "[Bob] BruCombatTag A konfiguráció újratöltve!", "[Alice] boss bar: Harcban vagy: 5s 100%");
    }

    @Test
    public void reloadNeedsPermissionAndArgument() throws Exception {
        // Bob has permission but gives no argument, so the usage line from plugin.yml is printed.
        assertEquals("[Alice] Nincs ehhez jogosultságod!\n[Bob] /brucombat reload\n", run("chat Alice /brucombat reload", "chat Bob /brucombat"));
    }
}
