/*
 * Declares a class with no fields, constructors or methods.
 */
package cn.mm.hkstp.widget;

public class HorizontalMarqueeView {
}
