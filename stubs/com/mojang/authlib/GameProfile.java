// Stand-in for Mojang's GameProfile, not the real one.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID getId, String getName) {
}
