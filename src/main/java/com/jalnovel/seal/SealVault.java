/*
 * Keeps a server-wide register of seals as saved data, always fetched from the overworld's data
 * storage so every dimension shares one instance. Two maps point at the same Seal objects, one
 * keyed by seal id and one by prisoner UUID; create and remove update both and call setDirty so
 * the register is written out. Changing a Seal's fields directly does not call setDirty here; only
 * create and remove do. On save each seal becomes one compound in a "Seals" list, and on load both
 * maps are rebuilt from that list. Positions are stored as a dimension id plus x, y and z through
 * place, and read back through dimension and pos.
 */
package com.jalnovel.seal;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Persistent register of every seal, stored with the overworld's saved data so it survives a
 * server restart. Each seal records its prisoner, its captor, its assigned cell, where the fusion
 * happened, where the cube was last seen and where a release should put the prisoner.
 */
public final class SealVault extends SavedData {
    /**
     * Storage key for this vault's file; a different key would start from an empty register
     * instead of loading the existing seals.
     */
    private static final String NAME = "jalnovel_seals";

    private final Map<UUID, Seal> seals = new HashMap<>();
    /**
     * If two seals name the same prisoner, the later put wins here while seals still holds both.
     */
    private final Map<UUID, Seal> byPrisoner = new HashMap<>();

    /**
     * Private so instances come only from the factory in get or from load.
     */
    private SealVault() {}

    /** One sealed prisoner and everything needed to track and later release it. */
    public static final class Seal {
        public final UUID id;
        public final UUID prisoner;
        public final String prisonerName;
        public final UUID captor;
        public final String captorName;
        /**
         * Assigned by create as the lowest index not held by another seal in this vault.
         */
        public final int cell;

        /** The prisoner's health, recorded at fusion. */
        public final float coreHealth;
        public ResourceKey<Level> originDimension = Level.OVERWORLD;
        public Vec3 origin = Vec3.ZERO;
        public int previousMode;

        public boolean arrived;

        // --- the cube ---
        public boolean cubeDropped;
        /**
         * Null until sight is first called; save omits the key then, and load turns the absent key
         * back into null.
         */
        @Nullable public UUID cubeHolder;
        public ResourceKey<Level> cubeDimension = Level.OVERWORLD;
        public Vec3 cubeAt = Vec3.ZERO;

        // --- the release ---
        public boolean releasing;
        public boolean toSpawn;
        public ResourceKey<Level> releaseDimension = Level.OVERWORLD;
        public Vec3 releaseAt = Vec3.ZERO;
        public String reason = "";

        Seal(UUID id, UUID prisoner, String prisonerName, UUID captor, String captorName, int cell,
                float coreHealth) {
            this.id = id;
            this.prisoner = prisoner;
            this.prisonerName = prisonerName;
            this.captor = captor;
            this.captorName = captorName;
            this.cell = cell;
            this.coreHealth = coreHealth;
        }

        /** Records who holds the cube and where; an item entity holder means it lies dropped. */
        public void sight(Entity holder) {
            // A cube lying on the ground is an ItemEntity, so this is true; a cube carried by a
            // player has the player as holder, so this is false.
            this.cubeDropped = holder instanceof ItemEntity;
            this.cubeHolder = holder.getUUID();
            this.cubeDimension = holder.level().dimension();
            this.cubeAt = holder.position();
        }

        // --- serialization ---

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("Id", id);
            tag.putUUID("Prisoner", prisoner);
            tag.putString("PrisonerName", prisonerName);
            tag.putUUID("Captor", captor);
            tag.putString("CaptorName", captorName);
            tag.putInt("Cell", cell);
            tag.putFloat("CoreHealth", coreHealth);
            tag.put("Origin", place(originDimension, origin));
            tag.putInt("PreviousMode", previousMode);
            tag.putBoolean("Arrived", arrived);
            tag.putBoolean("CubeDropped", cubeDropped);
            // Written only when present, so a missing holder round-trips as an absent key rather
            // than a stored value.
            if (cubeHolder != null) tag.putUUID("CubeHolder", cubeHolder);
            tag.put("Cube", place(cubeDimension, cubeAt));
            tag.putBoolean("Releasing", releasing);
            tag.putBoolean("ToSpawn", toSpawn);
            tag.put("Release", place(releaseDimension, releaseAt));
            tag.putString("Reason", reason);
            return tag;
        }

        /**
         * Assumes Id, Prisoner and Captor are present, which the vault's load checks first; other
         * missing numbers and flags read back as zero or false through the CompoundTag getters.
         */
        static Seal load(CompoundTag tag) {
            Seal s = new Seal(tag.getUUID("Id"), tag.getUUID("Prisoner"),
                    tag.getString("PrisonerName"), tag.getUUID("Captor"),
                    tag.getString("CaptorName"), tag.getInt("Cell"),
                    tag.getFloat("CoreHealth"));
            s.originDimension = dimension(tag.getCompound("Origin"));
            s.origin = pos(tag.getCompound("Origin"));
            s.previousMode = tag.getInt("PreviousMode");
            s.arrived = tag.getBoolean("Arrived");
            s.cubeDropped = tag.getBoolean("CubeDropped");
            s.cubeHolder = tag.hasUUID("CubeHolder") ? tag.getUUID("CubeHolder") : null;
            s.cubeDimension = dimension(tag.getCompound("Cube"));
            s.cubeAt = pos(tag.getCompound("Cube"));
            s.releasing = tag.getBoolean("Releasing");
            s.toSpawn = tag.getBoolean("ToSpawn");
            s.releaseDimension = dimension(tag.getCompound("Release"));
            s.releaseAt = pos(tag.getCompound("Release"));
            s.reason = tag.getString("Reason");
            return s;
        }
    }

    /**
     * computeIfAbsent returns the cached instance, otherwise loads the stored file through load,
     * otherwise builds an empty vault with the constructor.
     */
    public static SealVault get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(SealVault::new, SealVault::load, null), NAME);
    }

    @Nullable
    public Seal seal(UUID id) {
        return seals.get(id);
    }

    @Nullable
    public Seal ofPrisoner(UUID prisoner) {
        return byPrisoner.get(prisoner);
    }

    /**
     * Returns the map's live values view, so it reflects later create and remove calls.
     */
    public Collection<Seal> seals() {
        return seals.values();
    }

    /**
     * Registers a freshly fused prisoner, assigning the lowest cell nobody occupies.
     */
    public Seal create(UUID prisoner, String prisonerName, UUID captor, String captorName,
            float coreHealth) {
        // Probes upward from zero: with cells 0, 1 and 3 taken, 0 and 1 are occupied, so the new
        // seal gets cell 2; cells freed by remove are reused the same way.
        int cell = 0;
        while (occupied(cell)) cell++;
        Seal s = new Seal(UUID.randomUUID(), prisoner, prisonerName, captor, captorName, cell,
                coreHealth);
        seals.put(s.id, s);
        byPrisoner.put(prisoner, s);
        setDirty();
        return s;
    }

    private boolean occupied(int cell) {
        for (Seal s : seals.values()) {
            if (s.cell == cell) return true;
        }
        return false;
    }

    /** Drops a seal from the register and its prisoner index. */
    public void remove(Seal seal) {
        seals.remove(seal.id);
        // The two-argument remove drops the prisoner entry only if it still maps to this seal, so
        // removing an older seal keeps a newer seal's index for the same prisoner.
        byPrisoner.remove(seal.prisoner, seal);
        setDirty();
    }

    // --- persistence ---

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        seals.values().forEach(s -> list.add(s.save()));
        tag.put("Seals", list);
        return tag;
    }

    private static SealVault load(CompoundTag tag, HolderLookup.Provider registries) {
        SealVault vault = new SealVault();
        // getList with the compound type yields an empty list when the key is absent, so a fresh
        // save loads as an empty vault.
        ListTag list = tag.getList("Seals", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            // Entries missing any of these UUIDs are skipped, since Seal.load reads them
            // unconditionally.
            if (!t.hasUUID("Id") || !t.hasUUID("Prisoner") || !t.hasUUID("Captor")) continue;
            Seal s = Seal.load(t);
            vault.seals.put(s.id, s);
            // For duplicate prisoners, the later list entry takes the index, matching what create
            // does.
            vault.byPrisoner.put(s.prisoner, s);
        }
        return vault;
    }

    private static CompoundTag place(ResourceKey<Level> dim, Vec3 at) {
        CompoundTag tag = new CompoundTag();
        tag.putString("dimension", dim.location().toString());
        tag.putDouble("x", at.x);
        tag.putDouble("y", at.y);
        tag.putDouble("z", at.z);
        return tag;
    }

    private static ResourceKey<Level> dimension(CompoundTag tag) {
        // tryParse returns null for a malformed id, and the dimension then falls back to the
        // overworld.
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("dimension"));
        return id == null ? Level.OVERWORLD
                : ResourceKey.create(Registries.DIMENSION, id);
    }

    private static Vec3 pos(CompoundTag tag) {
        // Missing coordinates read as 0.
        return new Vec3(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z"));
    }
}
