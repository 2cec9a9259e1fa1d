/*
 * Shop details screen callbacks: loaded shop or error text, toasts, progress indicator.
 */
package cn.mm.hkstp.map.shopdetails;

import cn.mm.hkstp.map.entity.Shop;

public interface IShopDetailsV {

    void onDetailsSuccess(Shop shop);

    void onDetailsError(String error);

    void showToast(String message);

    void showProgressbar(boolean toShow);
}
