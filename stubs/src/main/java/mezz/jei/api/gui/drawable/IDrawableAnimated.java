// Stand-in for JEI's mezz.jei.api.gui.drawable.IDrawableAnimated: plain, for running JalnoVel here.
package mezz.jei.api.gui.drawable;

public interface IDrawableAnimated extends IDrawable {
    enum StartDirection {
        TOP, BOTTOM, LEFT, RIGHT
    }
}
