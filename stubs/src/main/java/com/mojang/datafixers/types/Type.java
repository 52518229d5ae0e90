// Stand-in for DataFixerUpper's com.mojang.datafixers.types.Type: plain, for running JalnoVel here (only named, e.g. by BlockEntityType.Builder#build).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
