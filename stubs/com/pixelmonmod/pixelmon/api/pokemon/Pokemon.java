// Stand-in for Pixelmon's Pokemon, not the real one.
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.stats.Moveset;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    private final Species species;
    private final Moveset moveset = new Moveset();
    private final Set<String> flags = new HashSet<>();
    private int level = 5;
    private int health;
    private Component nickname;
    private String form = "";
    private String palette = "";
    private float size = 1F;
    private PixelmonEntity entity;

    public Pokemon(Species species) {
        this.species = species;
        heal();
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getDisplayName() {
        return nickname == null ? species.name() : nickname.getString();
    }

    public void setLevel(int level) {
        this.level = level;
        health = Math.min(health, getMaxHealth());
    }

    /** The stand-in's stat: ten plus two a level. */
    public int getMaxHealth() {
        return 10 + 2 * level;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    public void heal() {
        health = getMaxHealth();
    }

    public void setNickname(Component nickname) {
        this.nickname = nickname;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public void setPalette(String palette) {
        this.palette = palette;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void addFlag(String flag) {
        flags.add(flag);
    }

    public Moveset getMoveset() {
        return moveset;
    }

    public Optional<PixelmonEntity> getPixelmonEntity() {
        return Optional.ofNullable(entity).filter(PixelmonEntity::isAlive);
    }

    /** Returns the living entity of this Pokemon, or spawns one into the level at the given place. */
    public PixelmonEntity getOrSpawnPixelmon(Level level, double x, double y, double z, float yaw, float pitch) {
        // Yaw and pitch are ignored here, while Pixelmon turns the spawned entity to them.
        if (getPixelmonEntity().isEmpty()) {
            entity = new PixelmonEntity(level, this);
            entity.teleportTo(x, y, z);
            level.addFreshEntity(entity);
        }
        return entity;
    }
}
