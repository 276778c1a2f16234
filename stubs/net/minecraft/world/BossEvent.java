// Stand-in for Minecraft's BossEvent, not the real one.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected Component name;
    protected float progress = 1F;
    private final BossBarColor color;
    private final BossBarOverlay overlay;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public void setName(Component name) {
        this.name = name;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Only RED exists here. The real enum also has other colours, such as BLUE.
     */
    public enum BossBarColor {
        RED
    }

    public enum BossBarOverlay {
        PROGRESS
    }
}
