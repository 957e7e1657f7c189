/*
 * Tracks one player's search across a fixed number of chunks, collecting matching containers, a
 * cancel flag and progress shown on the action bar. Workers call chunkDone and addResults as each
 * chunk finishes; the counter, flag and result list are atomic or copy-on-write so these calls can
 * run concurrently. Progress is shown in one of two ways: startActionBarPaper runs a timer that
 * stops itself, or an externally scheduled Folia task is registered with setFoliaActionBarTask and
 * calls sendActionBarFolia. stopActionBar cancels whichever task is set.
 */
package cn.calnelor.searchcontainer.session;

import cn.calnelor.searchcontainer.SearchContainerPlugin;
import cn.calnelor.searchcontainer.lang.Lang;
import cn.calnelor.searchcontainer.util.SearchResult;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * 单个玩家的一次搜索会话：记录进度、结果，提供取消标志和 action bar 广播逻辑。
 */
public final class SearchSession {

    /**
     * Parses '&'-style legacy colour codes in the translated progress text.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private final Player player;
    private final SearchContainerPlugin plugin;
    private final Lang lang;
    private final int total;
    private final AtomicInteger done = new AtomicInteger(0);
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final List<SearchResult> results = new CopyOnWriteArrayList<>();
    /**
     * Wall-clock start taken at construction; elapsedMs measures from here.
     */
    private final long startMs = System.currentTimeMillis();

    private volatile BukkitTask paperActionBarTask;
    private volatile Object foliaActionBarTask; // 实际为 ScheduledTask

    public SearchSession(Player player, SearchContainerPlugin plugin, Lang lang, int total) {
        this.player = player;
        this.plugin = plugin;
        this.lang = lang;
        this.total = total;
    }

    /** 记录一个 chunk 完成，返回是否是最后一个。 */
    public boolean chunkDone() {
        // Uses >= so calls past the total keep returning true; with total 0 the first call already
        // reports the last chunk.
        return done.incrementAndGet() >= total;
    }

    public boolean cancel() {
        // Only the first caller gets true, so anything tied to cancelling runs once even when
        // several cancels race.
        return cancelled.compareAndSet(false, true);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    public void addResults(List<SearchResult> chunk) {
        if (chunk == null || chunk.isEmpty()) return;
        // 一次批量添加，避免逐个 add 时反复复制底层数组
        results.addAll(chunk);
    }

    public List<SearchResult> getResults() {
        // Returns the live list, not a copy, so later addResults calls show up in it.
        return results;
    }

    public int getTotal() {
        return total;
    }

    public int getDone() {
        return done.get();
    }

    public long elapsedMs() {
        return System.currentTimeMillis() - startMs;
    }

    public Player getPlayer() {
        return player;
    }

    public void startActionBarPaper() {
        // Fires at once (delay 0), then every 4 ticks; the task stops itself once the player
        // leaves, the session is cancelled or every chunk is done.
        paperActionBarTask = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            if (!player.isOnline() || isCancelled() || getDone() >= total) {
                stopActionBar();
                return;
            }
            sendActionBar();
        }, 0L, 4L);
    }

    public void setFoliaActionBarTask(Object task) {
        this.foliaActionBarTask = task;
    }

    public void sendActionBarFolia() {
        // Unlike the Paper timer this does not stop on completion; the Folia task is ended only
        // through stopActionBar.
        if (!player.isOnline() || isCancelled()) return;
        sendActionBar();
    }

    public void stopActionBar() {
        if (paperActionBarTask != null) {
            paperActionBarTask.cancel();
            paperActionBarTask = null;
        }
        if (foliaActionBarTask != null) {
            // A task of any other type is only dropped, not cancelled.
            if (foliaActionBarTask instanceof ScheduledTask st) {
                st.cancel();
            }
            foliaActionBarTask = null;
        }
    }

    private void sendActionBar() {
        // Reads the counter once so the bar and the numbers agree: with d = 3 and total = 10, both
        // show 3 of 10.
        int d = done.get();
        String bar = lang.buildBar(d, total);
        String text = lang.rawNamed("search.progress", "bar", bar, "done", d, "total", total);
        player.sendActionBar(LEGACY.deserialize(text));
    }
}
