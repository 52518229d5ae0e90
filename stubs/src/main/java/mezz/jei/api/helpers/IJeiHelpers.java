// Stand-in for JEI's mezz.jei.api.helpers.IJeiHelpers: plain, for running JalnoVel here.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
