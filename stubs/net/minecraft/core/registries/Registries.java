// Stand-in for Minecraft's Registries, not the real one.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class Registries {
    public static final ResourceKey<Level> DIMENSION = new ResourceKey<>(ResourceLocation.parse("root"), ResourceLocation.parse("dimension"));
}
