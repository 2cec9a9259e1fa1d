package cn.mm.hkstp.widget.PopupWindow.model;

/**
 * A floor of the floor picker: its number and name, whether it is the floor shown, and the number
 * of search results on it (null when there are none).
 */
public class Floor {

    private boolean selected;
    private String floorName;
    private int floorNumber;
    private String resultNum;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }

    public String getResultNum() {
        return resultNum;
    }

    public void setResultNum(String resultNum) {
        this.resultNum = resultNum;
    }
}
