// Stand-in for Minecraft 1.20.1's StringTag (host not available here); only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    /**
     * A null string becomes empty here; Minecraft's StringTag rejects null.
     */
    public static StringTag m_129297_(String data) { return new StringTag(data == null ? "" : data); }

    public String m_7916_() { return data; }

    public byte getId() { return 8; }

    public StringTag m_6426_() { return this; }

    public void write(DataOutput out) throws IOException { out.writeUTF(data); }

    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
    @Override public String toString() { return '"' + data.replace("\"", "\\\"") + '"'; }
}
