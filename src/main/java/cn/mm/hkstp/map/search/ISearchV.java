/*
 * Receives the search screen's category list once it is built.
 */
package cn.mm.hkstp.map.search;

import cn.mm.hkstp.map.entity.SearchCategoryEntity;

import java.util.ArrayList;

public interface ISearchV {

    void initSearchCategoryListResult(ArrayList<SearchCategoryEntity> data);
}
