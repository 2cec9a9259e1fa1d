package cn.mm.hkstp.widget.wheelmenu;

/**
 * Items are supplied as plain strings, looked up by index.
 */
public interface WheelAdapter {

	/**
	 * 获得某个位置的item
	 * @param index
	 * @return
	 */
	String getItem(int index);

	/**
	 * adapter中数据源的大小
	 * @return
	 */
	int getItemsCount();

	/**
	 * 获得item所显示的最大的宽度，字符的最大长度（以便为wheelview设置宽度）
	 * @return maximum length of string item
	 */
	int getMaximumLength();

}
