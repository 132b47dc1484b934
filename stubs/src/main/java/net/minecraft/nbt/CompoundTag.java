// Stand-in for Minecraft 1.20.1's CompoundTag (host not available here); typed storage with vanilla's
// defaults, deep copy, UUIDs as int arrays and the binary form.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() { return 10; }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }
    public void m_128473_(String key) { tags.remove(key); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public byte m_128435_(String key) {
        Tag t = tags.get(key);
        return t == null ? 0 : t.getId();
    }

    /**
     * Compares the stored type id with type exactly, so type 99 matches nothing here; Minecraft
     * treats 99 as any numeric type, so contains(key, 99) is true there for a stored byte, int,
     * long or float.
     */
    public boolean m_128425_(String key, int type) {
        return m_128435_(key) == type;
    }

    private void putNumber(String key, int id, Number v) { tags.put(key, new NumericTag((byte) id, v)); }
    private Number getNumber(String key) {
        return tags.get(key) instanceof NumericTag n ? n.value() : 0;
    }

    public void m_128344_(String key, byte v) { putNumber(key, 1, v); }
    public void m_128379_(String key, boolean v) { putNumber(key, 1, (byte) (v ? 1 : 0)); }
    public void m_128405_(String key, int v) { putNumber(key, 3, v); }
    public void m_128356_(String key, long v) { putNumber(key, 4, v); }
    public void m_128350_(String key, float v) { putNumber(key, 5, v); }
    public void m_128359_(String key, String v) { m_128365_(key, StringTag.m_129297_(v)); }

    public byte m_128445_(String key) { return getNumber(key).byteValue(); }
    public boolean m_128471_(String key) { return getNumber(key).byteValue() != 0; }
    public int m_128451_(String key) { return getNumber(key).intValue(); }
    public long m_128454_(String key) { return getNumber(key).longValue(); }
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.m_7916_() : ""; }

    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.m_128648_().length == 4;
    }
    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("Expected UUID-Tag to be of type 11, but found " + m_128435_(key) + ".");
        int[] a = ((IntArrayTag) tags.get(key)).m_128648_();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) return l;
        return new ListTag();
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v));
        return b.append('}').toString();
    }
}
