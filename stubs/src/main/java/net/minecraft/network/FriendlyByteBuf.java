// Stand-in for Minecraft 1.20.1's FriendlyByteBuf (host not available here): wraps a netty ByteBuf;
// varints, UTF strings with vanilla's length caps, NBT in vanilla's binary form.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * Unlike Minecraft's FriendlyByteBuf, which extends netty's ByteBuf, this wraps one and offers
 * only the few ByteBuf calls at the end.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            source.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 127) << shift;
            if ((b & 128) == 0) return value;
        }
    }

    /** As vanilla: more than maxLength characters (or 3 bytes each) fails (vanilla: EncoderException). */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** As vanilla: an over-long string fails (vanilla: DecoderException). */
    public String m_130136_(int maxLength) {
        int len = m_130242_();
        if (len > maxLength * 3) throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
        if (len < 0) throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!");
        if (len > source.readableBytes()) throw new IndexOutOfBoundsException("Not enough bytes for a string of " + len);
        String s = source.toString(source.readerIndex(), len, StandardCharsets.UTF_8);
        source.readerIndex(source.readerIndex() + len);
        if (s.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        try {
            DataOutputStream out = new DataOutputStream(new ByteBufOutputStream(source));
            if (tag == null) {
                out.writeByte(0);
            } else {
                out.writeByte(10);
                out.writeUTF("");
                tag.write(out);
            }
        } catch (IOException e) {
            // Throws IllegalArgumentException where Minecraft wraps the IOException in netty's
            // EncoderException.
            throw new IllegalArgumentException("Failed to write NBT", e);
        }
        return this;
    }

    /**
     * Reads a compound of any size; Minecraft's readNbt caps it at 2097152 bytes through an
     * NbtAccounter and reports failures as EncoderException.
     */
    public CompoundTag m_130260_() {
        try {
            DataInputStream in = new DataInputStream(new ByteBufInputStream(source));
            byte id = in.readByte();
            if (id == 0) return null;
            if (id != 10) throw new IOException("Root tag must be a compound");
            in.readUTF();
            return (CompoundTag) Tag.read(id, in);
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to read NBT", e);
        }
    }

    public ByteBuf writeInt(int v) { return source.writeInt(v); }
    public int readInt() { return source.readInt(); }
    public ByteBuf writeFloat(float v) { return source.writeFloat(v); }
    public float readFloat() { return source.readFloat(); }
    public ByteBuf writeBoolean(boolean v) { return source.writeBoolean(v); }
    public boolean readBoolean() { return source.readBoolean(); }
}
