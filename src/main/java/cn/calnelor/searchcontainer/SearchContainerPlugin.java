/*
 * Records at enable time whether Folia's RegionizedServer class can be loaded, builds Lang before
 * SearchCommand because the command reads it in its constructor, and keeps at most one running
 * SearchSession per player UUID. On disable, every stored session is cancelled, its action bar is
 * stopped, and the map is emptied.
 */
package cn.calnelor.searchcontainer;

import cn.calnelor.searchcontainer.command.SearchCommand;
import cn.calnelor.searchcontainer.lang.Lang;
import cn.calnelor.searchcontainer.session.SearchSession;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * 插件主类：检测 Folia，加载消息，注册命令，按玩家保存正在进行的搜索。
 */
public final class SearchContainerPlugin extends JavaPlugin {

    /**
     * Concurrent because Folia region tasks remove sessions from several threads.
     */
    private final Map<UUID, SearchSession> sessions = new ConcurrentHashMap<>();
    private boolean folia;
    private Lang lang;

    @Override
    public void onEnable() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            folia = true;
        } catch (ClassNotFoundException e) {
            folia = false;
        }
        lang = new Lang(this);
        getCommand("searchcontainer").setExecutor(new SearchCommand(this));
    }

    @Override
    public void onDisable() {
        for (SearchSession session : sessions.values()) {
            session.cancel();
            session.stopActionBar();
        }
        sessions.clear();
    }

    public boolean isFolia() { return folia; }

    public Lang getLang() { return lang; }

    public Map<UUID, SearchSession> getSessions() { return sessions; }
}
