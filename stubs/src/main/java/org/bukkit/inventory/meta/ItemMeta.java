// Stand-in for Paper's server API.
package org.bukkit.inventory.meta;

import java.util.*;
import net.kyori.adventure.text.Component;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Holds only a custom name, lore, item model, glint override and persistent data, unlike Paper's
 * ItemMeta, which also has enchantments, item flags and more.
 */
public class ItemMeta implements Cloneable {
    private Component name;
    private List<Component> lore;
    private NamespacedKey model;
    private Boolean glint;
    private PersistentDataContainer data = new PersistentDataContainer();

    public Component customName() { return name; }
    public void customName(Component name) { this.name = name; }
    public List<Component> lore() { return lore; }
    public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : List.copyOf(lore); }
    public NamespacedKey getItemModel() { return model; }
    public void setItemModel(NamespacedKey model) { this.model = model; }
    public Boolean getEnchantmentGlintOverride() { return glint; }
    public void setEnchantmentGlintOverride(Boolean glint) { this.glint = glint; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(m.name, name) && Objects.equals(m.lore, lore)
                && Objects.equals(m.model, model) && Objects.equals(m.glint, glint) && m.data.equals(data);
    }

    @Override public int hashCode() { return Objects.hash(name, lore, model, glint, data); }
}
