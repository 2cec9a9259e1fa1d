package cn.mm.hkstp.widget.satellitemenu;

/**
 * Provides the angles at which the satellite menu items are placed.
 *
 */
public interface IDegreeProvider {

    /**
     * Implementations derive the angle array from these two arguments alone.
     */
    float[] getDegrees(int position, float distance);
}
