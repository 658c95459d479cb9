// Stand-in for Minecraft's KeyMapping.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;

/**
 * Keys are plain int codes with no rebinding, down state or conflict context, unlike Minecraft's
 * InputConstants.Key mappings.
 */
public class KeyMapping {
    public static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final int key;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    public String getName() { return name; }
    public int getKey() { return key; }
    public Category getCategory() { return category; }

    /** A press of the bound key, as the input handler reports it. */
    public void click() { clickCount++; }

    public static void click(int key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                mapping.click();
            }
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public static record Category(Identifier id) {
        public static final Category INVENTORY = new Category(Identifier.withDefaultNamespace("inventory"));
    }
}
