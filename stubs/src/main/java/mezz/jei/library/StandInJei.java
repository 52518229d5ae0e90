// Stand-in for JEI's runtime (mezz.jei.library): plain, for running JalnoVel here. load() finds the
// @JeiPlugin classes in the mods' class roots, calls their register methods and keeps what they register;
// layout/draw/click/transfer act on what was kept.
package mezz.jei.library;

import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IRecipesGui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class StandInJei {
    public record GuiHandler(Class<?> guiClass, IGuiContainerHandler<?> handler) {
    }

    public record Transfer(Class<?> containerClass, RecipeType<?> recipeType, int recipeSlotStart, int recipeSlotCount,
                           int inventorySlotStart, int inventorySlotCount) {
    }

    public record SlotView(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks)
            implements IRecipeSlotView, IRecipeSlotBuilder {
        @Override
        public RecipeIngredientRole getRole() {
            return role;
        }

        @Override
        public Stream<ItemStack> getItemStacks() {
            return stacks.stream();
        }

        @Override
        public IRecipeSlotBuilder addIngredients(Ingredient ingredient) {
            Collections.addAll(stacks, ingredient.getItems());
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack itemStack) {
            stacks.add(itemStack);
            return this;
        }
    }

    /** A recipe laid out by its category's setRecipe. */
    public record Layout(List<IRecipeSlotView> slots) implements IRecipeSlotsView, IRecipeLayoutBuilder {
        @Override
        public List<IRecipeSlotView> getSlotViews() {
            return slots;
        }

        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            SlotView slot = new SlotView(role, x, y, new ArrayList<>());
            slots.add(slot);
            return slot;
        }
    }

    public static final List<IModPlugin> PLUGINS = new ArrayList<>();
    public static final Map<RecipeType<?>, IRecipeCategory<?>> CATEGORIES = new LinkedHashMap<>();
    public static final Map<RecipeType<?>, List<Object>> RECIPES = new LinkedHashMap<>();
    public static final Map<RecipeType<?>, List<ItemStack>> CATALYSTS = new LinkedHashMap<>();
    public static final List<GuiHandler> GUI_HANDLERS = new ArrayList<>();
    public static final List<Transfer> TRANSFERS = new ArrayList<>();
    /** The recipe types the recipes view was last asked to show. */
    public static final List<RecipeType<?>> SHOWN = new ArrayList<>();

    public static final IRecipesGui RECIPES_GUI = new IRecipesGui() {
        @Override
        public void showTypes(List<RecipeType<?>> recipeTypes) {
            // Only records the types; JEI's recipes view opens and shows them.
            SHOWN.clear();
            SHOWN.addAll(recipeTypes);
        }
    };

    public static final IGuiHelper GUI_HELPER = new IGuiHelper() {
        @Override
        public IDrawableStatic createDrawable(ResourceLocation texture, int u, int v, int width, int height) {
            return new IDrawableStatic() {
                @Override
                public int getWidth() {
                    return width;
                }

                @Override
                public int getHeight() {
                    return height;
                }

                @Override
                public void draw(GuiGraphics graphics, int x, int y) {
                    draw(graphics, x, y, 0, 0, 0, 0);
                }

                @Override
                public void draw(GuiGraphics graphics, int x, int y, int top, int bottom, int left, int right) {
                    int w = width - left - right;
                    int h = height - top - bottom;
                    if (w > 0 && h > 0) {
                        graphics.blit(texture, x + left, y + top, u + left, v + top, w, h);
                    }
                }
            };
        }

        @Override
        public <V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient) {
            return new IDrawable() {
                @Override
                public int getWidth() {
                    return 16;
                }

                @Override
                public int getHeight() {
                    return 16;
                }

                @Override
                public void draw(GuiGraphics graphics, int x, int y) {
                    if (ingredient instanceof ItemStack stack) {
                        graphics.renderItem(stack, x, y);
                    }
                }
            };
        }

        @Override
        public IDrawableAnimated createAnimatedDrawable(IDrawableStatic drawable, int ticksPerCycle,
                IDrawableAnimated.StartDirection direction, boolean inverted) {
            return new IDrawableAnimated() {
                @Override
                public int getWidth() {
                    return drawable.getWidth();
                }

                @Override
                public int getHeight() {
                    return drawable.getHeight();
                }

                @Override
                public void draw(GuiGraphics graphics, int x, int y) {
                    float done = (float) (ticks() % Math.max(1, ticksPerCycle)) / Math.max(1, ticksPerCycle);
                    if (inverted) {
                        done = 1.0f - done;
                    }
                    int hideW = Math.round(getWidth() * (1.0f - done));
                    int hideH = Math.round(getHeight() * (1.0f - done));
                    switch (direction) {
                        case LEFT -> drawable.draw(graphics, x, y, 0, 0, 0, hideW);
                        case RIGHT -> drawable.draw(graphics, x, y, 0, 0, hideW, 0);
                        case TOP -> drawable.draw(graphics, x, y, 0, hideH, 0, 0);
                        case BOTTOM -> drawable.draw(graphics, x, y, hideH, 0, 0, 0);
                    }
                }
            };
        }
    };

    private StandInJei() {
    }

    /** The animation clock, in ticks of wall time. */
    private static long ticks() {
        return System.currentTimeMillis() / 50;
    }

    /** Finds the @JeiPlugin classes in the mods' class roots and registers them (again, from scratch). */
    public static synchronized void load() {
        PLUGINS.clear();
        for (String name : pluginClassNames()) {
            try {
                PLUGINS.add((IModPlugin) Class.forName(name, true, StandInJei.class.getClassLoader())
                        .getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                // A plugin that cannot be created aborts the whole load here; JEI logs it and
                // loads the rest.
                throw new IllegalStateException("JEI plugin " + name, e);
            }
        }
        register(PLUGINS);
    }

    /** Runs each plugin's register methods in JEI's order, keeping what they register. */
    public static synchronized void register(List<IModPlugin> plugins) {
        CATEGORIES.clear();
        RECIPES.clear();
        CATALYSTS.clear();
        GUI_HANDLERS.clear();
        TRANSFERS.clear();
        IJeiHelpers helpers = () -> GUI_HELPER;
        // Exceptions from a plugin's register methods propagate here; JEI catches and logs them
        // per plugin and carries on.
        for (IModPlugin plugin : plugins) {
            plugin.registerCategories(new IRecipeCategoryRegistration() {
                @Override
                public void addRecipeCategories(IRecipeCategory<?>... categories) {
                    for (IRecipeCategory<?> category : categories) {
                        // A second category with the same recipe type silently replaces the first
                        // here; JEI rejects the duplicate with an exception.
                        CATEGORIES.put(category.getRecipeType(), category);
                    }
                }

                @Override
                public IJeiHelpers getJeiHelpers() {
                    return helpers;
                }
            });
        }
        // Each plugin runs its recipe, catalyst, gui handler and transfer registrations before the
        // next plugin starts; JEI runs each kind of registration across all plugins before the
        // next kind, and calls more register methods than these.
        for (IModPlugin plugin : plugins) {
            plugin.registerRecipes(new IRecipeRegistration() {
                @Override
                public <T> void addRecipes(RecipeType<T> type, List<T> recipes) {
                    RECIPES.computeIfAbsent(type, t -> new ArrayList<>()).addAll(recipes);
                }
            });
            plugin.registerRecipeCatalysts((stack, types) -> {
                for (RecipeType<?> type : types) {
                    CATALYSTS.computeIfAbsent(type, t -> new ArrayList<>()).add(stack);
                }
            });
            plugin.registerGuiHandlers(new IGuiHandlerRegistration() {
                @Override
                public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass,
                        IGuiContainerHandler<T> handler) {
                    GUI_HANDLERS.add(new GuiHandler(guiClass, handler));
                }
            });
            plugin.registerRecipeTransferHandlers(new IRecipeTransferRegistration() {
                @Override
                public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(Class<? extends C> containerClass,
                        MenuType<C> menuType, RecipeType<R> recipeType, int recipeSlotStart, int recipeSlotCount,
                        int inventorySlotStart, int inventorySlotCount) {
                    TRANSFERS.add(new Transfer(containerClass, recipeType, recipeSlotStart, recipeSlotCount,
                            inventorySlotStart, inventorySlotCount));
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> recipes(RecipeType<T> type) {
        return (List<T>) RECIPES.getOrDefault(type, List.of());
    }

    /** The recipe laid out by its category's setRecipe. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Layout layout(RecipeType<?> type, Object recipe) {
        Layout layout = new Layout(new ArrayList<>());
        ((IRecipeCategory) CATEGORIES.get(type)).setRecipe(layout, recipe, IFocusGroup.EMPTY);
        return layout;
    }

    /** Draws a recipe as the recipes view does: background, slot stacks, then the category's own draw. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void draw(RecipeType<?> type, Object recipe, GuiGraphics graphics, int x, int y, double mouseX, double mouseY) {
        IRecipeCategory category = CATEGORIES.get(type);
        Layout layout = layout(type, recipe);
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        category.getBackground().draw(graphics);
        for (IRecipeSlotView view : layout.slots()) {
            SlotView slot = (SlotView) view;
            if (!slot.stacks().isEmpty()) {
                graphics.renderItem(slot.stacks().get((int) (ticks() / 20 % slot.stacks().size())), slot.x(), slot.y());
            }
        }
        category.draw(recipe, layout, graphics, mouseX - x, mouseY - y);
        graphics.pose().popPose();
    }

    /** The clickable areas the screen's handlers give at the gui-relative point. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<IGuiClickableArea> areasAt(AbstractContainerScreen<?> screen, double guiX, double guiY) {
        List<IGuiClickableArea> found = new ArrayList<>();
        for (GuiHandler handler : GUI_HANDLERS) {
            if (handler.guiClass().isInstance(screen)) {
                for (Object o : ((IGuiContainerHandler) handler.handler()).getGuiClickableAreas(screen, guiX, guiY)) {
                    IGuiClickableArea area = (IGuiClickableArea) o;
                    if (area.getArea().contains((int) guiX, (int) guiY)) {
                        found.add(area);
                    }
                }
            }
        }
        return found;
    }

    /** A click at the gui-relative point: the first area there opens its recipes. Returns whether one did. */
    public static boolean click(AbstractContainerScreen<?> screen, double guiX, double guiY) {
        List<IGuiClickableArea> areas = areasAt(screen, guiX, guiY);
        if (areas.isEmpty()) {
            return false;
        }
        areas.get(0).onClick(IFocusFactory.INSTANCE, RECIPES_GUI);
        return true;
    }

    /**
     * Recipe transfer: moves one of each input the recipe needs from the player's inventory slots of the menu
     * into its recipe slots, in layout order (what was there goes back to the player). Returns whether all found.
     */
    public static boolean transfer(Player player, AbstractContainerMenu menu, RecipeType<?> type, Object recipe) {
        // Moves items in the menu on this side at once; JEI sends the transfer to the server in a
        // packet.
        for (Transfer t : TRANSFERS) {
            if (t.recipeType().equals(type) && t.containerClass().isInstance(menu)) {
                boolean all = true;
                List<IRecipeSlotView> inputs = layout(type, recipe).getSlotViews(RecipeIngredientRole.INPUT);
                for (int i = 0; i < inputs.size() && i < t.recipeSlotCount(); i++) {
                    List<ItemStack> wanted = inputs.get(i).getItemStacks().toList();
                    Slot target = menu.slots.get(t.recipeSlotStart() + i);
                    if (wanted.isEmpty() || wanted.stream().anyMatch(w -> target.getItem().is(w.getItem()))) {
                        continue;
                    }
                    Slot source = null;
                    for (int s = t.inventorySlotStart(); s < t.inventorySlotStart() + t.inventorySlotCount() && source == null; s++) {
                        Slot slot = menu.slots.get(s);
                        if (wanted.stream().anyMatch(w -> !slot.getItem().isEmpty() && slot.getItem().is(w.getItem()))) {
                            source = slot;
                        }
                    }
                    // A missing input only makes the result false, while the other inputs still
                    // move; JEI's basic transfer handler moves nothing when any input is missing.
                    if (source == null) {
                        all = false;
                        continue;
                    }
                    if (!target.getItem().isEmpty() && !player.getInventory().add(target.getItem())) {
                        player.drop(target.getItem(), false);
                    }
                    target.set(source.getItem().split(1));
                    source.setChanged();
                }
                return all;
            }
        }
        return false;
    }

    /**
     * Names of the classes carrying @JeiPlugin in each class root holding a META-INF/neoforge.mods.toml; when those
     * roots hold none (classes and resources apart, as in an IDE), in each class path folder.
     */
    static List<String> pluginClassNames() {
        List<String> names = new ArrayList<>();
        try {
            // JEI takes @JeiPlugin classes from the mod loader's annotation scan data; this stub
            // reads the class files itself with ASM.
            Enumeration<URL> tomls = StandInJei.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                if (url.getProtocol().equals("jar")) {
                    try (JarFile jar = new JarFile(Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()).toFile())) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (entry.getName().endsWith(".class")) {
                                try (InputStream in = jar.getInputStream(entry)) {
                                    check(in.readAllBytes(), names);
                                }
                            }
                        }
                    }
                } else {
                    scanFolder(Paths.get(url.toURI()).getParent().getParent(), names);
                }
            }
            if (names.isEmpty()) {
                for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
                    scanFolder(Paths.get(entry), names);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("finding JEI plugins", e);
        }
        return names.stream().distinct().toList();
    }

    private static void scanFolder(Path root, List<String> names) throws java.io.IOException {
        if (Files.isDirectory(root)) {
            try (Stream<Path> walk = Files.walk(root)) {
                for (Path f : walk.filter(f -> f.toString().endsWith(".class")).toList()) {
                    check(Files.readAllBytes(f), names);
                }
            }
        }
    }

    private static void check(byte[] bytes, List<String> names) {
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals("Lmezz/jei/api/JeiPlugin;")) {
                    names.add(reader.getClassName().replace('/', '.'));
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
