// Stand-in for Minecraft 1.20.1's numeric tags (Byte/Short/Int/Long/Float/DoubleTag in one class).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    public byte getId() { return id; }

    public NumericTag m_6426_() { return this; }

    public Number value() { return value; }

    public void write(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte(value.byteValue());
            case 3 -> out.writeInt(value.intValue());
            case 4 -> out.writeLong(value.longValue());
            // Ids other than 1, 3 and 4 are written as floats, unlike Minecraft's short and double
            // tags.
            default -> out.writeFloat(value.floatValue());
        }
    }

    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return value + (id == 1 ? "b" : id == 4 ? "L" : id == 5 ? "f" : ""); }
}
