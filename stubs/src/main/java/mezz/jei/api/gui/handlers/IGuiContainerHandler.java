// Stand-in for JEI's mezz.jei.api.gui.handlers.IGuiContainerHandler: plain, for running JalnoVel here.
package mezz.jei.api.gui.handlers;

import java.util.Collection;
import java.util.List;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public interface IGuiContainerHandler<T extends AbstractContainerScreen<?>> {
    /** Areas relative to the screen's top left corner; the mouse too. */
    default Collection<IGuiClickableArea> getGuiClickableAreas(T containerScreen, double guiMouseX, double guiMouseY) {
        return List.of();
    }
}
