// Stand-in for Mojang authlib's com.mojang.authlib.GameProfile (needed by Player; no area owns authlib): plain, for running JalnoVel here.
package com.mojang.authlib;

import java.util.UUID;

/**
 * Has no property map, unlike authlib's profile.
 */
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) { this.id = id; this.name = name; }
    public UUID getId() { return id; }
    public String getName() { return name; }
    @Override public boolean equals(Object o) { return o instanceof GameProfile g && g.id.equals(id) && g.name.equals(name); }
    @Override public int hashCode() { return 31 * id.hashCode() + name.hashCode(); }
    @Override public String toString() { return "GameProfile{id=" + id + ", name=" + name + "}"; }
}
