// Stand-in for FML's net.neoforged.fml.common.Mod: plain, for running JalnoVel here.
package net.neoforged.fml.common;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();
}
