/*
 * Handles /sc for players. It parses a mode (radius, loaded or world) and ignore- switches, uses
 * the main-hand item as the template and stores one SearchSession per player in the plugin's map.
 * The chunks are then scanned, as one region task per chunk on Folia or 16 per tick on a Paper
 * timer, and each scanned chunk is counted on the session. When chunkDone returns true, finish
 * stops the bar, drops the map entry and prints the report. "cancel" removes the entry and cancels
 * the session, so pending work stops.
 */
package cn.calnelor.searchcontainer.command;

import cn.calnelor.searchcontainer.SearchContainerPlugin;
import cn.calnelor.searchcontainer.lang.Lang;
import cn.calnelor.searchcontainer.session.SearchSession;
import cn.calnelor.searchcontainer.util.ContainerScanner;
import cn.calnelor.searchcontainer.util.MatchOptions;
import cn.calnelor.searchcontainer.util.RegionFileScanner;
import cn.calnelor.searchcontainer.util.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * /sc [半径|loaded|world|cancel] [ignore-name] [ignore-enchant] [ignore-lore]
 */
public final class SearchCommand implements CommandExecutor {

    private static final int DEFAULT_RADIUS = 5;
    /**
     * Chunks scanned per tick on Paper; 49 chunks take 16, 16, 16 and 1, which is 4 ticks.
     */
    private static final int CHUNKS_PER_TICK = 16;

    private final SearchContainerPlugin plugin;
    private final Lang lang;

    public SearchCommand(SearchContainerPlugin plugin) {
        this.plugin = plugin;
        this.lang = plugin.getLang();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            lang.send(sender, "error.player-only");
            return true;
        }
        // Only a lone "cancel" cancels; with more arguments it reaches the default branch below
        // and fails the digit check.
        if (args.length == 1 && args[0].equals("cancel")) {
            SearchSession running = plugin.getSessions().remove(player.getUniqueId());
            if (running != null) {
                running.cancel();
                running.stopActionBar();
            }
            lang.send(player, running == null ? "error.nothing-running" : "search.cancelled");
            return true;
        }

        String mode = "radius";
        int radius = DEFAULT_RADIUS;
        boolean ignoreName = false, ignoreEnchant = false, ignoreLore = false;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            switch (arg) {
                case "ignore-name" -> ignoreName = true;
                case "ignore-enchant" -> ignoreEnchant = true;
                case "ignore-lore" -> ignoreLore = true;
                case "loaded", "world" -> mode = arg;
                // Any other word must be 1 to 6 digits, so 0 to 999999; "oops" or "-1" sets radius
                // to -1, which the check below turns into the usage reply.
                default -> radius = arg.matches("\\d{1,6}") ? Integer.parseInt(arg) : -1;
            }
            // 模式只能是第一个参数，其后只能是开关
            if (radius < 0 || i > 0 && !arg.startsWith("ignore-")) {
                lang.send(player, "usage", "label", label);
                return true;
            }
        }

        ItemStack template = player.getInventory().getItemInMainHand();
        if (template.getType().isAir()) {
            lang.send(player, "error.empty-hand");
        } else if (plugin.getSessions().containsKey(player.getUniqueId())) {
            lang.send(player, "error.running");
        } else {
            start(player, mode, radius, template, new MatchOptions(ignoreName, ignoreEnchant, ignoreLore));
        }
        return true;
    }

    private void start(Player player, String mode, int radius, ItemStack template, MatchOptions opts) {
        World world = player.getWorld();
        // >> 4 is floor division by 16, even for negatives: block 8 is chunk 0, block -3 is chunk
        // -1 and block 5000 is chunk 312.
        int cx = player.getLocation().getBlockX() >> 4;
        int cz = player.getLocation().getBlockZ() >> 4;
        List<int[]> coords = switch (mode) {
            case "loaded" -> ContainerScanner.allLoadedCoords(world);
            case "world" -> RegionFileScanner.allExistingChunkCoords(world, plugin.getLogger());
            // Paper radius mode leaves coords null and takes Chunk objects from collectRadius
            // instead; Folia needs coordinates so each chunk is fetched inside its own region
            // task.
            default -> plugin.isFolia() ? ContainerScanner.radiusCoords(world, cx, cz, radius) : null;
        };
        List<Chunk> radiusChunks = coords == null ? ContainerScanner.collectRadius(world, cx, cz, radius) : null;
        int total = coords == null ? radiusChunks.size() : coords.size();

        SearchSession session = new SearchSession(player, plugin, lang, total);
        lang.send(player, "search.start",
                "mode", lang.rawNamed("mode." + mode, "radius", radius), "match", describe(opts), "total", total);
        // With nothing to scan it reports at once and never registers the session, so no busy
        // state is left behind.
        if (total == 0) {
            report(session);
            return;
        }
        plugin.getSessions().put(player.getUniqueId(), session);

        if (plugin.isFolia()) {
            // The bar runs on the player's own scheduler, first after 1 tick, then every 4.
            session.setFoliaActionBarTask(player.getScheduler()
                    .runAtFixedRate(plugin, task -> session.sendActionBarFolia(), null, 1L, 4L));
            for (int[] c : coords) {
                plugin.getServer().getRegionScheduler().execute(plugin, world, c[0], c[1], () -> {
                    // A cancelled session's remaining tasks return before counting, so finish
                    // never runs for it.
                    if (session.isCancelled()) return;
                    session.addResults(ContainerScanner.scanChunk(world.getChunkAt(c[0], c[1]), template, opts));
                    if (session.chunkDone()) finish(session);
                });
            }
            return;
        }

        // For loaded and world modes a chunk is got by coordinate only when its batch is built,
        // spreading chunk loads over ticks.
        IntFunction<Chunk> chunkAt = coords == null ? radiusChunks::get
                : i -> world.getChunkAt(coords.get(i)[0], coords.get(i)[1]);
        int[] next = {0};
        // One-element arrays are mutable holders the lambda can change; timer[0] is set before the
        // first run, which comes 1 tick later.
        BukkitTask[] timer = new BukkitTask[1];
        timer[0] = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            List<Chunk> batch = new ArrayList<>();
            while (!session.isCancelled() && batch.size() < CHUNKS_PER_TICK && next[0] < total) {
                batch.add(chunkAt.apply(next[0]++));
            }
            session.addResults(ContainerScanner.scanChunks(batch, template, opts));
            // chunkDone is called once per chunk in the batch; finish runs on the call where it
            // returns true.
            for (Chunk ignored : batch) {
                if (session.chunkDone()) finish(session);
            }
            // Stops the timer after cancellation or once every index is taken; a cancelled tick
            // first scans an empty batch.
            if (session.isCancelled() || next[0] >= total) timer[0].cancel();
        }, 1L, 1L);
        session.startActionBarPaper();
    }

    private String describe(MatchOptions opts) {
        // Otherwise the labels follow a fixed order (name, enchant, lore), joined with 、 whatever
        // order the switches were typed in.
        if (opts.isFullStrict()) return lang.raw("match.strict");
        List<String> parts = new ArrayList<>();
        if (opts.ignoreName()) parts.add(lang.raw("match.name"));
        if (opts.ignoreEnchant()) parts.add(lang.raw("match.enchant"));
        if (opts.ignoreLore()) parts.add(lang.raw("match.lore"));
        return lang.rawNamed("match.ignored", "parts", String.join("、", parts));
    }

    private void finish(SearchSession session) {
        session.stopActionBar();
        Player player = session.getPlayer();
        // The two-argument remove drops the entry only if it still holds this session, leaving a
        // newer search alone.
        plugin.getSessions().remove(player.getUniqueId(), session);
        if (plugin.isFolia()) {
            // On Folia finish runs on a region thread, so the report is moved to the player's
            // scheduler.
            player.getScheduler().run(plugin, task -> report(session), null);
        } else {
            report(session);
        }
    }

    private void report(SearchSession session) {
        Player player = session.getPlayer();
        List<SearchResult> results = session.getResults();
        if (results.isEmpty()) {
            lang.send(player, "search.none");
            return;
        }
        int items = 0;
        for (SearchResult r : results) {
            items += r.getMatchCount();
            lang.send(player, "search.result", "name", r.getContainerTypeName(),
                    "x", r.getX(), "y", r.getY(), "z", r.getZ(), "count", r.getMatchCount(), "slots", r.getSlotCount());
        }
        lang.send(player, "search.summary", "containers", results.size(), "items", items,
                "chunks", session.getDone(), "ms", session.elapsedMs());
    }
}
