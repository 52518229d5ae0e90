// Stand-in for Curios' slot data, inventory, ticking and equip-from-use: plain, for running JalnoVel here.
// Slots come from data/*/curios/entities/*.json (sizes from data/*/curios/slots/<id>.json, else 1); what may
// go in a slot from data/curios/tags/item/<slot>.json (or the loaded item tag). Worn stacks are kept per UUID,
// so the client copy of an entity sees what the server copy wears.
package top.theillusivec4.curios.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Keeps each entity's worn stacks in a static map keyed by UUID and hands out Handler records that
 * read and write those same lists, so every handler for one entity shares its state. Slot sizes,
 * entity slots and slot items load lazily on the first slotsFor or fits call, from every matching
 * JSON on the class path, with the slot-size pass run before the entity pass so sizes are known.
 * Ticking, death drops and right-click equipping all go through inventory(), which also pads each
 * slot's list with empty stacks up to its size.
 */
public final class StandInCurios {
    private static final Map<UUID, Map<String, List<ItemStack>>> WORN = new HashMap<>();
    private static final Map<Entity, Long> LAST_TICK = new WeakHashMap<>();
    private static Map<String, Map<String, Integer>> entitySlots;
    private static Map<String, Set<String>> slotItems;
    private static boolean registered;

    private StandInCurios() {
    }

    /** Subscribes the ticker and the equip-from-use to the game bus; the host may call it, it runs once. */
    public static synchronized void init() {
        if (!registered) {
            registered = true;
            NeoForge.EVENT_BUS.addListener(EntityTickEvent.Post.class, e -> tick(e.getEntity()));
            NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, e -> tick(e.getEntity()));
            NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickItem.class, StandInCurios::onRightClick);
            NeoForge.EVENT_BUS.addListener(LivingDropsEvent.class, StandInCurios::onDrops);
        }
    }

    public static Optional<ICuriosItemHandler> inventory(LivingEntity entity) {
        init();
        Map<String, Integer> slots = slotsFor(entity);
        if (slots.isEmpty()) {
            return Optional.empty();
        }
        Map<String, List<ItemStack>> worn = WORN.computeIfAbsent(entity.getUUID(), u -> new LinkedHashMap<>());
        slots.forEach((id, size) -> {
            List<ItemStack> stacks = worn.computeIfAbsent(id, i -> new ArrayList<>());
            while (stacks.size() < size) {
                stacks.add(ItemStack.EMPTY);
            }
        });
        return Optional.of(new Handler(entity, worn));
    }

    public static synchronized Map<String, Integer> slotsFor(LivingEntity entity) {
        if (entitySlots == null) {
            load();
        }
        return entitySlots.getOrDefault(String.valueOf(EntityType.getKey(entity.getType())), Map.of());
    }

    /** Whether the stack may go in the slot: named by data/curios/tags/item/<slot>.json or the item tag. */
    public static synchronized boolean fits(String slot, ItemStack stack) {
        if (slotItems == null) {
            load();
        }
        if (stack.isEmpty()) {
            return false;
        }
        // Only the slot's own curios tag and the listed values are checked here, whereas Curios
        // also lets items in its curios:curio tag into any slot.
        if (stack.is(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("curios", slot)))) {
            return true;
        }
        for (String value : slotItems.getOrDefault(slot, Set.of())) {
            if (value.startsWith("#") ? stack.is(TagKey.create(Registries.ITEM, ResourceLocation.parse(value.substring(1))))
                    : value.equals(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())))) {
                return true;
            }
        }
        return false;
    }

    private static void load() {
        entitySlots = new HashMap<>();
        slotItems = new HashMap<>();
        Map<String, Integer> sizes = new HashMap<>();
        for (String path : dataPaths()) {
            String[] p = path.split("/");
            if (p.length == 5 && p[2].equals("curios") && p[3].equals("slots")) {
                for (JsonObject json : read(path)) {
                    if (json.has("size")) {
                        sizes.put(p[4].replace(".json", ""), json.get("size").getAsInt());
                    }
                }
            }
        }
        for (String path : dataPaths()) {
            String[] p = path.split("/");
            if (p.length == 5 && p[2].equals("curios") && p[3].equals("entities")) {
                for (JsonObject json : read(path)) {
                    for (JsonElement type : json.getAsJsonArray("entities")) {
                        Map<String, Integer> slots = entitySlots.computeIfAbsent(
                                String.valueOf(ResourceLocation.parse(type.getAsString())), t -> new LinkedHashMap<>());
                        for (JsonElement slot : json.getAsJsonArray("slots")) {
                            slots.put(slot.getAsString(), sizes.getOrDefault(slot.getAsString(), 1));
                        }
                    }
                }
            } else if (p.length == 6 && p[1].equals("curios") && p[2].equals("tags") && p[3].equals("item")) {
                Set<String> items = slotItems.computeIfAbsent(p[5].replace(".json", ""), s -> new HashSet<>());
                for (JsonObject json : read(path)) {
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        items.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                    }
                }
            }
        }
    }

    /** Every .json path under data/ in the class path's folders and jars. */
    static List<String> dataPaths() {
        Set<String> paths = new HashSet<>();
        try {
            Enumeration<URL> roots = StandInCurios.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path root = Paths.get(url.toURI());
                    try (Stream<Path> walk = Files.walk(root)) {
                        walk.filter(f -> f.toString().endsWith(".json"))
                                .forEach(f -> paths.add("data/" + root.relativize(f).toString().replace(File.separatorChar, '/')));
                    }
                } else if (url.getProtocol().equals("jar")) {
                    try (JarFile jar = new JarFile(Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()).toFile())) {
                        jar.stream().map(e -> e.getName()).filter(n -> n.startsWith("data/") && n.endsWith(".json")).forEach(paths::add);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("reading the curios data", e);
        }
        List<String> sorted = new ArrayList<>(paths);
        Collections.sort(sorted);
        return sorted;
    }

    static List<JsonObject> read(String path) {
        List<JsonObject> all = new ArrayList<>();
        try {
            Enumeration<URL> urls = StandInCurios.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    all.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("reading " + path, e);
        }
        return all;
    }

    /** Calls curioTick once per entity tick (Player and Entity tick events both lead here) for each worn stack. */
    static void tick(Entity entity) {
        if (!(entity instanceof LivingEntity living) || !WORN.containsKey(entity.getUUID())) {
            return;
        }
        long now = entity.level().getGameTime() ^ ((long) entity.tickCount << 40); // once per entity tick
        Long last = LAST_TICK.put(entity, now);
        if (last != null && last == now) {
            return;
        }
        inventory(living).ifPresent(handler -> handler.findCurios(stack -> stack.getItem() instanceof ICurioItem)
                .forEach(r -> ((ICurioItem) r.stack().getItem()).curioTick(r.slotContext(), r.stack())));
    }

    /** Curios' death drops (no keepInventory here): what the dead wore is taken off and drops with its loot. */
    private static void onDrops(LivingDropsEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide() || !WORN.containsKey(dead.getUUID())) {
            return;
        }
        inventory(dead).ifPresent(handler -> WORN.get(dead.getUUID()).forEach((id, stacks) -> {
            for (int i = 0; i < stacks.size(); i++) {
                ItemStack stack = stacks.get(i);
                if (!stack.isEmpty()) {
                    handler.setEquippedCurio(id, i, ItemStack.EMPTY);
                    ItemEntity drop = new ItemEntity(dead.level(), dead.getX(), dead.getY(), dead.getZ(), stack);
                    drop.setDefaultPickUpDelay();
                    event.getDrops().add(drop);
                }
            }
        }));
    }

    private static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        if (!event.getLevel().isClientSide() && equipFromUse(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Right-click equip: the held curio goes into the first slot that takes it (an empty one first, else it
     * swaps with the worn one). Returns whether it was equipped.
     */
    public static boolean equipFromUse(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!(held.getItem() instanceof ICurioItem curio)) {
            return false;
        }
        Optional<ICuriosItemHandler> inventory = inventory(player);
        if (inventory.isEmpty()) {
            return false;
        }
        ICuriosItemHandler handler = inventory.get();
        SlotContext target = null;
        for (Map.Entry<String, List<ItemStack>> slot : handler.getCurios().entrySet()) {
            for (int i = 0; i < slot.getValue().size(); i++) {
                SlotContext context = new SlotContext(slot.getKey(), player, i);
                ItemStack worn = slot.getValue().get(i);
                boolean free = worn.isEmpty() || !(worn.getItem() instanceof ICurioItem c) || c.canUnequip(context, worn);
                if (free && fits(slot.getKey(), held) && curio.canEquipFromUse(context, held) && curio.canEquip(context, held)
                        && (target == null || worn.isEmpty())) {
                    target = context;
                    if (worn.isEmpty()) {
                        break;
                    }
                }
            }
            if (target != null && handler.getCurios().get(target.identifier()).get(target.index()).isEmpty()) {
                break;
            }
        }
        if (target == null) {
            return false;
        }
        ItemStack old = handler.findCurio(target.identifier(), target.index()).map(SlotResult::stack).orElse(ItemStack.EMPTY);
        ItemStack one = held.split(1);
        handler.setEquippedCurio(target.identifier(), target.index(), one);
        if (!old.isEmpty()) {
            if (held.isEmpty()) {
                player.setItemInHand(hand, old);
            } else if (!player.getInventory().add(old)) {
                player.drop(old, false);
            }
        }
        return true;
    }

    private record Handler(LivingEntity wearer, Map<String, List<ItemStack>> worn) implements ICuriosItemHandler {
        @Override
        public Map<String, List<ItemStack>> getCurios() {
            Map<String, List<ItemStack>> view = new LinkedHashMap<>();
            worn.forEach((id, stacks) -> view.put(id, Collections.unmodifiableList(stacks)));
            return Collections.unmodifiableMap(view);
        }

        @Override
        public void setEquippedCurio(String identifier, int index, ItemStack stack) {
            List<ItemStack> stacks = worn.get(identifier);
            if (stacks == null || index < 0 || index >= stacks.size()) {
                return;
            }
            ItemStack old = stacks.set(index, stack);
            SlotContext context = new SlotContext(identifier, wearer, index);
            if (!old.isEmpty() && old.getItem() instanceof ICurioItem curio) {
                curio.onUnequip(context, stack, old);
            }
            if (!stack.isEmpty() && stack.getItem() instanceof ICurioItem curio) {
                curio.onEquip(context, old, stack);
            }
        }

        @Override
        public Optional<SlotResult> findCurio(String identifier, int index) {
            List<ItemStack> stacks = worn.get(identifier);
            return stacks == null || index < 0 || index >= stacks.size() ? Optional.empty()
                    : Optional.of(new SlotResult(new SlotContext(identifier, wearer, index), stacks.get(index)));
        }

        @Override
        public List<SlotResult> findCurios(Predicate<ItemStack> filter) {
            List<SlotResult> found = new ArrayList<>();
            worn.forEach((id, stacks) -> {
                for (int i = 0; i < stacks.size(); i++) {
                    if (!stacks.get(i).isEmpty() && filter.test(stacks.get(i))) {
                        found.add(new SlotResult(new SlotContext(id, wearer, i), stacks.get(i)));
                    }
                }
            });
            return found;
        }
    }
}
