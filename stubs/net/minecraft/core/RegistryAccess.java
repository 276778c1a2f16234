// Stand-in for Minecraft's RegistryAccess, not the real one: the stand-ins keep no registries.
package net.minecraft.core;

public interface RegistryAccess {
}
