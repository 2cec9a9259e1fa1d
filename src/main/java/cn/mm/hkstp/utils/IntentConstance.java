/*
 * Holds three codes, 10, 11 and 12, as public static fields that are not final.
 */
package cn.mm.hkstp.utils;

public class IntentConstance {

	//搜索返回结果
	public static int SEARCH_RESULT_CODE_FOR_CATEGORY = 10;

    //POIDATA搜索返回结果
    public static int SEARCH_RESULT_CODE_FOR_POIDATA = 11;

	//导航返回结果
	public static int RETURN_NAVIGATION_RESULT_CODE = 12;
	
}
