package cn.mm.hkstp.map.entity;

/**
 * A facility category offered in the search screen's grid. The category id is the numeric text of
 * the POI table's category column.
 */
public class SearchCategoryEntity {

    private String title;
    private String categoryId;

    public SearchCategoryEntity(String title, String categoryId) {
        this.title = title;
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
