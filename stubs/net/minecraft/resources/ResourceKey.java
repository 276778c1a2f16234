// Stand-in for Minecraft's ResourceKey, not the real one.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    public static <T> ResourceKey<T> create(ResourceKey<T> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location(), location);
    }
}
