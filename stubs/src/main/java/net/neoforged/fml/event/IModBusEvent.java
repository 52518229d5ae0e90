// Stand-in for FML's net.neoforged.fml.event.IModBusEvent (marker of mod-bus events): plain, for running JalnoVel here.
package net.neoforged.fml.event;

public interface IModBusEvent {}
