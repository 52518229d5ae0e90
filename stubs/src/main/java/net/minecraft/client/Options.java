// Stand-in for Minecraft 1.21.1's net.minecraft.client.Options: the options the mod reads, and the key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>("options.fovEffectScale", 1.0);
    private final OptionInstance<Boolean> hideLightningFlash = new OptionInstance<>("options.hideLightningFlashes", false);
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    public boolean hideGui;
    /** Every key mapping the game knows, vanilla ones plus those registered by mods. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    public OptionInstance<Double> fovEffectScale() { return fovEffectScale; }
    public OptionInstance<Boolean> hideLightningFlash() { return hideLightningFlash; }
    public OptionInstance<Integer> fov() { return fov; }
    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType type) { this.cameraType = type; }
}
