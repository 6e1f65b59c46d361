package me.ender.pueblobases;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

/**
 * Stored data of one team block: the type, the owning team, the current health, the material
 * and the active unlocks. Stored as a serialized string in the PersistentDataContainer of the
 * block's chunk.
 */
public record TeamBlockRecord(TeamItem type, String team, double health, Material material,
                              /** Teams with temporary access (lockpick): team id → expiry time in ms (0 = permanent). */
                              Map<String, Long> unlocks) {

    /** Copy with another health value. */
    public TeamBlockRecord withHealth(double newHealth) {
        // The unlocks map is shared, not copied, with the original record.
        return new TeamBlockRecord(type, team, newHealth, material, unlocks);
    }

    /** True if the team currently has valid (non-expired) access. */
    public boolean isUnlockedFor(String otherTeam) {
        return isUnlocked(unlocks, otherTeam);
    }

    /** Serializes: TYPE|team|health|material|teamId@expiryMs,... */
    public String serialize() {
        // Field order must match parse. A team id containing "|" would break the five-part split.
        return type.name() + "|" + team + "|" + health + "|" + material.name()
                + "|" + serializeUnlocks(unlocks);
    }

    /** Parses the serialized form; returns null on an invalid/foreign value. */
    public static TeamBlockRecord parse(String raw) {
        if (raw == null) return null;
        // The -1 limit keeps a trailing empty unlock field, so a record without unlocks still has
        // 5 parts.
        String[] parts = raw.split("\\|", -1);
        if (parts.length != 5) return null;
        try {
            TeamItem type = TeamItem.valueOf(parts[0]);
            Material material = Material.valueOf(parts[3]);
            // Both unknown enum names and a bad health number end up in the catch, because
            // NumberFormatException is an IllegalArgumentException.
            return new TeamBlockRecord(type, parts[1], Double.parseDouble(parts[2]),
                    material, parseUnlocks(parts[4]));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** True if the team has a valid entry in the unlock map. */
    public static boolean isUnlocked(Map<String, Long> unlocks, String team) {
        if (team == null) return false;
        Long expiresAt = unlocks.get(team);
        // 0 means permanent. Any other value is an absolute epoch-millis expiry.
        return expiresAt != null && (expiresAt == 0L || expiresAt > System.currentTimeMillis());
    }

    public static String serializeUnlocks(Map<String, Long> unlocks) {
        StringBuilder text = new StringBuilder();
        // Team ids containing "," or "@" would not survive a round trip through parseUnlocks.
        unlocks.forEach((t, exp) -> {
            if (text.length() > 0) text.append(',');
            text.append(t).append('@').append(exp);
        });
        return text.toString();
    }

    public static Map<String, Long> parseUnlocks(String raw) {
        Map<String, Long> unlocks = new HashMap<>();
        if (raw == null || raw.isEmpty()) return unlocks;
        for (String entry : raw.split(",")) {
            // Splits at the first "@" only. Malformed entries are skipped silently rather than
            // failing the whole record.
            String[] kv = entry.split("@", 2);
            if (kv.length != 2) continue;
            try { unlocks.put(kv[0], Long.parseLong(kv[1])); } catch (NumberFormatException ignored) {}
        }
        return unlocks;
    }
}
