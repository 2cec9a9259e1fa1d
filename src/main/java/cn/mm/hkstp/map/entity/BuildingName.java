/*
 * Integer codes for the two buildings, held in mutable static fields.
 */
package cn.mm.hkstp.map.entity;

public class BuildingName {
    /** 一座 */
    public static int T1 = 1;
    /** 二座 */
    public static int T2 = 2;
}
