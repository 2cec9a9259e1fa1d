/*
 * Filters a list of default tags against tags already present and returns the defaults not yet
 * used.
 */
package cn.mm.hkstp.utils;

import java.util.ArrayList;

public class LabelUtils {
	
	public static ArrayList<String> getSignatureTags(ArrayList<String> defaultsTags, ArrayList<String> existedTags)
	{
		ArrayList<String> tagsArray = new ArrayList<String>();
		//只保留尚未存在的默认标签
		if(existedTags != null && existedTags.size() != 0){
			// Keeps the order and duplicates of defaultsTags; e.g. defaults [a, b, c] with existed
			// [b] gives [a, c].
			for(int i = 0; i < defaultsTags.size(); i++){
				boolean isExist = false;
				for(String s:existedTags){
					if(defaultsTags.get(i).equals(s)){
						isExist = true;
						break;
					}
				}
				if(!isExist){
					tagsArray.add(defaultsTags.get(i));
				}
			}
		}else{
			// Returns the caller's own list rather than a new one.
			tagsArray = defaultsTags;
		}
		return tagsArray;
	}
}
