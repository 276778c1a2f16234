// Stand-in for Minecraft's ResourceLocation, not the real one.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public ResourceLocation {
        // Minecraft's throws ResourceLocationException, not IllegalArgumentException, for a bad
        // character.
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_.\\-/]+")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        }
    }

    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new ResourceLocation("minecraft", id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    /** Like parse, but null for an id that is not valid. */
    public static ResourceLocation tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
