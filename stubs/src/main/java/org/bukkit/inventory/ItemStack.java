// Stand-in for Paper's server API.
package org.bukkit.inventory;

import java.util.*;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.*;

public class ItemStack implements Cloneable {
    private static final MiniMessage MM = MiniMessage.miniMessage();
    private Material type;
    private int amount;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }

    /** An amount of 0 or less empties the stack (air, amount 0). */
    public void setAmount(int amount) {
        if (amount <= 0) {
            type = Material.AIR;
            meta = new ItemMeta();
        }
        this.amount = Math.max(0, amount);
    }

    public boolean hasItemMeta() { return !meta.equals(new ItemMeta()); }

    /** A copy; null for air. */
    public ItemMeta getItemMeta() { return type.isAir() ? null : meta.clone(); }

    /**
     * Returns true even for air or for meta that does not fit the type, whereas Paper returns
     * false when the meta cannot be applied.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? new ItemMeta() : meta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && other.meta.equals(meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta.clone();
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount, meta); }

    /** type, amount, and the meta: name and lore as MiniMessage, item model, glint, pdc as "ns:key=value". */
    public Map<String, Object> serialize() {
        // Paper's map is laid out differently: it holds a data version, writes the amount only
        // when it is not 1, and keeps the meta as one serialized object.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta.customName() != null) map.put("name", MM.serialize(meta.customName()));
        if (meta.lore() != null) map.put("lore", meta.lore().stream().map(MM::serialize).toList());
        if (meta.getItemModel() != null) map.put("model", meta.getItemModel().toString());
        if (meta.getEnchantmentGlintOverride() != null) map.put("glint", meta.getEnchantmentGlintOverride());
        List<String> data = new ArrayList<>();
        meta.getPersistentDataContainer().getKeys().forEach(k -> data.add(k + "="
                + meta.getPersistentDataContainer().get(k, PersistentDataType.STRING)));
        if (!data.isEmpty()) map.put("pdc", data);
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
        ItemMeta meta = item.meta;
        if (map.get("name") instanceof String name) meta.customName(MM.deserialize(name));
        if (map.get("lore") instanceof List<?> lore) meta.lore(lore.stream().map(l -> MM.deserialize((String) l)).toList());
        if (map.get("model") instanceof String model) meta.setItemModel(NamespacedKey.fromString(model));
        if (map.get("glint") instanceof Boolean glint) meta.setEnchantmentGlintOverride(glint);
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        if (map.get("pdc") instanceof List<?> data) {
            for (Object entry : data) {
                String[] kv = ((String) entry).split("=", 2);
                pdc.set(NamespacedKey.fromString(kv[0]), PersistentDataType.STRING, kv[1]);
            }
        }
        return item;
    }
}
