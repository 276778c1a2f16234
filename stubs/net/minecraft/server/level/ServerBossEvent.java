// Stand-in for Minecraft's ServerBossEvent, not the real one: its players see a new title as a line.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/**
 * Only setName is overridden, so progress changes reach no player here. The real class sends every
 * progress update to its players.
 */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    @Override
    public void setName(Component name) {
        boolean changed = !name.getString().equals(this.name.getString());
        super.setName(name);
        if (changed && visible) {
            players.forEach(this::show);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player) && visible) {
            show(player);
        }
    }

    public void removeAllPlayers() {
        players.clear();
    }

    private void show(ServerPlayer player) {
        player.sendSystemMessage(Component.literal("[boss bar] " + name.getString()));
    }
}
