// Stand-in for the Paper server, not Paper.
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.function.Consumer;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/** Runs plugin.yml's plug-in on one thread, tick by tick; acts as Folia when Folia's marker is here. */
public final class StandInServer implements Server, BukkitScheduler, RegionScheduler {
    public static final boolean FOLIA = StandInServer.class.getClassLoader()
            .getResource("io/papermc/paper/threadedregions/RegionizedServer.class") != null;
    private static final int REGION_TASKS_PER_TICK = 16;

    public final Sender console = new Sender("CONSOLE");
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Queue<Runnable> regionTasks = new ArrayDeque<>();
    private JavaPlugin plugin;
    private long tick;

    public StandInServer() { Bukkit.setServer(this); }

    @SuppressWarnings("unchecked")
    public JavaPlugin load() throws ReflectiveOperationException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        if (FOLIA && !Boolean.TRUE.equals(yml.get("folia-supported"))) {
            throw new IllegalStateException(yml.get("name") + " is not folia-supported");
        }
        ((Map<String, Map<String, Object>>) yml.get("commands")).forEach((name, spec) -> {
            PluginCommand command = new PluginCommand(name);
            commands.put(name, command);
            ((List<String>) spec.getOrDefault("aliases", List.of())).forEach(alias -> commands.put(alias, command));
        });
        plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getConstructor().newInstance();
        // onLoad is never called before onEnable, unlike Paper, which calls it first.
        plugin.onEnable();
        return plugin;
    }

    public void disable() { plugin.onDisable(); }

    /**
     * The first word is looked up as given, case-sensitive and without a plugin: prefix, unlike
     * Paper, which lower-cases the label.
     */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0]);
        return command != null && command.getExecutor()
                .onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void tick() {
        tick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.next > tick) continue;
            task.body.accept(task);
            task.next = tick + task.period;
            task.cancelled |= task.period <= 0;
        }
        tasks.removeIf(task -> task.cancelled);
        for (int i = 0; i < REGION_TASKS_PER_TICK && !regionTasks.isEmpty(); i++) regionTasks.poll().run();
    }

    public void runTicks(int count) {
        for (int i = 0; i < count; i++) tick();
    }

    public void runUntilIdle() {
        for (int i = 0; i < 10_000 && !isIdle(); i++) tick();
    }

    public boolean isIdle() { return tasks.isEmpty() && regionTasks.isEmpty(); }

    private Task schedule(Consumer<ScheduledTask> body, long delay, long period) {
        Task task = new Task();
        task.body = body;
        task.next = tick + Math.max(1, delay);
        task.period = period;
        tasks.add(task);
        return task;
    }

    public BukkitScheduler getScheduler() { return this; }
    public RegionScheduler getRegionScheduler() { return this; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    /**
     * The plugin argument is ignored, so a disabled plug-in can still schedule, unlike Bukkit,
     * which throws.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        if (FOLIA) throw new UnsupportedOperationException("Folia does not support BukkitScheduler");
        return schedule(self -> task.run(), delay, period)::cancel;
    }

    /**
     * World and chunk are ignored: every region task joins one queue run on this thread, up to 16
     * a tick, unlike Folia, which runs each on the region that owns the chunk.
     */
    public void execute(Plugin plugin, World world, int chunkX, int chunkZ, Runnable run) { regionTasks.add(run); }

    private static final class Task implements ScheduledTask {
        private Consumer<ScheduledTask> body;
        private long next, period;
        private boolean cancelled;

        public CancelledState cancel() {
            cancelled = true;
            return CancelledState.CANCELLED_BY_CALLER;
        }
    }

    /** Prints and keeps each text it receives. */
    public static class Sender implements CommandSender {
        public final List<String> received = new ArrayList<>();
        private final String name;

        Sender(String name) { this.name = name; }

        public String getName() { return name; }
        public void sendMessage(Component message) { print("", message); }
        public void sendActionBar(Component message) { print("[action bar] ", message); }

        private void print(String prefix, Component message) {
            String text = prefix + PlainTextComponentSerializer.plainText().serialize(message);
            received.add(text);
            System.out.println(name + ": " + text);
        }
    }

    public StandInPlayer addPlayer(String name, Location location) { return new StandInPlayer(name, location); }

    public final class StandInPlayer extends Sender implements Player, EntityScheduler {
        public Location location;
        private final UUID uuid = UUID.randomUUID();
        private final StandInWorld.StandInInventory inventory = new StandInWorld.StandInInventory(new ItemStack[36]);

        StandInPlayer(String name, Location location) {
            super(name);
            this.location = location;
        }

        public StandInWorld.StandInInventory getInventory() { return inventory; }
        public boolean isOnline() { return true; }
        public Location getLocation() { return location.clone(); }
        public World getWorld() { return location.getWorld(); }
        public UUID getUniqueId() { return uuid; }
        public EntityScheduler getScheduler() { return this; }

        /**
         * The retired callback is never run, unlike Folia, which runs it when the entity is
         * removed.
         */
        public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                long initialDelayTicks, long periodTicks) {
            return schedule(task, initialDelayTicks, periodTicks);
        }

        public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
            return schedule(task, 1, 0);
        }
    }
}
