// Stand-in for Minecraft 1.21.1's net.minecraft.client.KeyMapping: clicks and the held state, fed by press/release.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new ConcurrentHashMap<>();
    static {
        net.minecraft.network.chat.KeybindResolver.setKeyResolver(name -> () -> ALL.containsKey(name)
                ? ALL.get(name).getTranslatedKeyMessage() : net.minecraft.network.chat.Component.translatable(name));
    }
    private final String name, category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private final IKeyConflictContext context;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category);
    }
    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name; this.category = category; this.context = context;
        this.defaultKey = this.key = type.getOrCreate(keyCode);
        ALL.put(name, this);
    }
    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public net.minecraft.network.chat.Component getTranslatedKeyMessage() { return key.getDisplayName(); }
    public InputConstants.Key getDefaultKey() { return defaultKey; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public IKeyConflictContext getKeyConflictContext() { return context; }

    public boolean isDown() { return isDown && context.isActive(); }
    public void setDown(boolean down) { this.isDown = down; }
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
    /** The key goes down: one click, and held until {@link #release()}. */
    public void press() { clickCount++; isDown = true; }
    public void release() { isDown = false; }
    public void release(boolean all) { isDown = false; if (all) clickCount = 0; }

    /** Feeds a pressed or released key to every mapping bound to it, as the keyboard handler does. */
    public static void click(InputConstants.Key key) { for (KeyMapping m : matching(key)) m.clickCount++; }
    public static void set(InputConstants.Key key, boolean down) { for (KeyMapping m : matching(key)) m.isDown = down; }
    public static void releaseAll() { ALL.values().forEach(m -> m.isDown = false); }
    private static List<KeyMapping> matching(InputConstants.Key key) {
        List<KeyMapping> out = new ArrayList<>();
        for (KeyMapping m : ALL.values()) if (m.key == key && m.context.isActive()) out.add(m);
        return out;
    }
    @Override public int compareTo(KeyMapping o) {
        int c = category.compareTo(o.category);
        return c != 0 ? c : name.compareTo(o.name);
    }
    @Override public String toString() { return "KeyMapping[" + name + "=" + key + "]"; }
}
