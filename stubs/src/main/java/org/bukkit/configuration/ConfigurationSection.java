// Stand-in for Paper's server API (stubs/): not the real server.
package org.bukkit.configuration;

import java.util.*;
import org.bukkit.inventory.ItemStack;

/** A node of the configuration tree; values missing here are looked up in the root's defaults. */
public class ConfigurationSection {
    final Map<String, Object> map = new LinkedHashMap<>();
    Configuration root;
    final String path;

    ConfigurationSection(Configuration root, String path) {
        this.root = root;
        this.path = path;
    }

    private String full(String p) {
        return path.isEmpty() ? p : path + "." + p;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof ConfigurationSection s) for (String c : s.getKeys(true)) keys.add(k + "." + c);
        });
        return keys;
    }

    private Object raw(String p) {
        int i = p.indexOf('.');
        if (i < 0) return map.get(p);
        return map.get(p.substring(0, i)) instanceof ConfigurationSection s ? s.raw(p.substring(i + 1)) : null;
    }

    /**
     * An empty path gives null here unless the root defaults hold a value for it, whereas Bukkit's
     * get returns the section itself for an empty path.
     */
    public Object get(String p) {
        Object v = raw(p);
        return v == null && root.defaults != null ? root.defaults.get(full(p)) : v;
    }

    public void set(String p, Object v) {
        int i = p.indexOf('.');
        if (i < 0) {
            if (v == null) map.remove(p);
            else map.put(p, v);
            return;
        }
        String k = p.substring(0, i);
        Object c = map.get(k);
        if (!(c instanceof ConfigurationSection)) map.put(k, c = new ConfigurationSection(root, full(k)));
        ((ConfigurationSection) c).set(p.substring(i + 1), v);
    }

    private static boolean scalar(Object v) {
        return v instanceof String || v instanceof Number || v instanceof Boolean;
    }

    public ConfigurationSection getConfigurationSection(String p) {
        return get(p) instanceof ConfigurationSection s ? s : null;
    }

    public ItemStack getItemStack(String p) {
        return get(p) instanceof ItemStack s ? s : null;
    }

    public String getString(String p) {
        return getString(p, null);
    }

    /**
     * The root defaults are consulted before d here, so a default entry wins over the argument;
     * Bukkit's typed getters with an explicit default return that default for a missing path.
     */
    public String getString(String p, String d) {
        Object v = get(p);
        return scalar(v) ? v.toString() : d;
    }

    public int getInt(String p) {
        return getInt(p, 0);
    }

    public int getInt(String p, int d) {
        return get(p) instanceof Number n ? n.intValue() : d;
    }

    public long getLong(String p, long d) {
        return get(p) instanceof Number n ? n.longValue() : d;
    }

    public double getDouble(String p) {
        return getDouble(p, 0);
    }

    public double getDouble(String p, double d) {
        return get(p) instanceof Number n ? n.doubleValue() : d;
    }

    public boolean getBoolean(String p, boolean d) {
        return get(p) instanceof Boolean b ? b : d;
    }

    public List<String> getStringList(String p) {
        List<String> out = new ArrayList<>();
        if (get(p) instanceof List<?> l) for (Object o : l) if (scalar(o)) out.add(o.toString());
        return out;
    }

    /** Fills this section from a parsed YAML map; maps marked "==": "ItemStack" become item stacks. */
    protected void load(Map<?, ?> m) {
        for (Map.Entry<?, ?> e : m.entrySet()) {
            String k = String.valueOf(e.getKey());
            Object v = e.getValue();
            if (v instanceof Map<?, ?> c && "ItemStack".equals(c.get("=="))) {
                Map<String, Object> item = new LinkedHashMap<>();
                c.forEach((a, b) -> item.put(String.valueOf(a), b));
                item.remove("==");
                v = ItemStack.deserialize(item);
            } else if (v instanceof Map<?, ?> c) {
                ConfigurationSection s = new ConfigurationSection(root, full(k));
                s.load(c);
                v = s;
            }
            map.put(k, v);
        }
    }

    /** This section as plain maps, ready to dump. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> {
            if (v instanceof ConfigurationSection s) v = s.toMap();
            else if (v instanceof ItemStack i) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("==", "ItemStack");
                m.putAll(i.serialize());
                v = m;
            }
            out.put(k, v);
        });
        return out;
    }
}
