/*
 * Extends the point-details contract as a marker and adds no methods.
 */
package cn.mm.hkstp.map;

public interface IPoiDetailsP extends IPoiDetails {

}
