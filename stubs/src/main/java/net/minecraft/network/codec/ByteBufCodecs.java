// Stand-in for Minecraft 1.21.1's net.minecraft.network.codec.ByteBufCodecs: plain, for running JalnoVel here.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((b, v) -> friendly(b).writeVarInt(v), b -> friendly(b).readVarInt());
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((b, v) -> friendly(b).writeUtf(v), b -> friendly(b).readUtf());
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of((b, v) -> friendly(b).writeNbt(v), b -> friendly(b).readNbt());

    /** The buffer itself when it is a FriendlyByteBuf; else a view that moves the buffer's indices along with it. */
    private static FriendlyByteBuf friendly(ByteBuf b) { return b instanceof FriendlyByteBuf f ? f : new Synced(b); }

    private static final class Synced extends FriendlyByteBuf {
        private final ByteBuf target;
        Synced(ByteBuf target) { super(target); this.target = target; }
        @Override public FriendlyByteBuf writeVarInt(int v) { super.writeVarInt(v); target.writerIndex(writerIndex()); return this; }
        @Override public int readVarInt() { int v = super.readVarInt(); target.readerIndex(readerIndex()); return v; }
        @Override public FriendlyByteBuf writeUtf(String s) { super.writeUtf(s); target.writerIndex(writerIndex()); return this; }
        @Override public String readUtf() { String s = super.readUtf(); target.readerIndex(readerIndex()); return s; }
        @Override public FriendlyByteBuf writeNbt(CompoundTag t) { super.writeNbt(t); target.writerIndex(writerIndex()); return this; }
        @Override public CompoundTag readNbt() { CompoundTag t = super.readNbt(); target.readerIndex(readerIndex()); return t; }
    }
}
