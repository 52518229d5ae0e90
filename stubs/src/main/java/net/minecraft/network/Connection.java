// Stand-in for Minecraft 1.21.1's net.minecraft.network.Connection: plain, for running JalnoVel here.
// In process: a packet sent is handed to the receiving side's consumer at once, and counted.
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;

import java.util.function.Consumer;

public class Connection {
    private final Consumer<Packet<?>> receiver;
    private int sent;

    public Connection(Consumer<Packet<?>> receiver) { this.receiver = receiver; }

    public void send(Packet<?> packet) { sent++; receiver.accept(packet); }
}
