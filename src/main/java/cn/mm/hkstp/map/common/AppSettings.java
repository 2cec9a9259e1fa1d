package cn.mm.hkstp.map.common;

/**
 * Static hand-over slot between screens: the step pager puts the route here before it opens the
 * step list, which takes it and clears the slot.
 */
public class AppSettings {

    public static Object transferData;
}
