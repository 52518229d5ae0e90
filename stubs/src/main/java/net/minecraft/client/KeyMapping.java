// Stand-in for Minecraft 1.21.1's net.minecraft.client.KeyMapping: clicks and the held state, fed by press/release.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new ConcurrentHashMap<>();
    static {
        net.minecraft.network.chat.KeybindResolver.setKeyResolver(name -> () -> ALL.containsKey(name)
                ? ALL.get(name).getTranslatedKeyMessage() : net.minecraft.network.chat.Component.translatable(name));
    }
    private final String name, category;
    private InputConstants.Key key;
    private final IKeyConflictContext context;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name; this.category = category; this.context = context;
        this.key = type.getOrCreate(keyCode);
        ALL.put(name, this);
    }
    public InputConstants.Key getKey() { return key; }
    public net.minecraft.network.chat.Component getTranslatedKeyMessage() { return key.getDisplayName(); }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Feeds a pressed or released key to every mapping bound to it, as the keyboard handler does. */
    public static void click(InputConstants.Key key) { for (KeyMapping m : matching(key)) m.clickCount++; }
    public static void set(InputConstants.Key key, boolean down) { for (KeyMapping m : matching(key)) m.isDown = down; }
    private static List<KeyMapping> matching(InputConstants.Key key) {
        List<KeyMapping> out = new ArrayList<>();
        for (KeyMapping m : ALL.values()) if (m.key == key && m.context.isActive()) out.add(m);
        return out;
    }
    /**
     * Categories and names are compared as raw strings in this stub, unlike Minecraft, which
     * orders categories by its own sort table and names by their translated text.
     */
    @Override public int compareTo(KeyMapping o) {
        int c = category.compareTo(o.category);
        return c != 0 ? c : name.compareTo(o.name);
    }
    @Override public String toString() { return "KeyMapping[" + name + "=" + key + "]"; }
}
