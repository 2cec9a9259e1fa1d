/*
 * A Parcelable push record holding bilingual text (name, content, usage and brief), location ids,
 * date and paging values, and beacon regions. fastjson builds it from server JSON through the
 * no-arg constructor and setters, as PreferentialPushItem does, and Android rebuilds it from a
 * Parcel through CREATOR. writeToParcel and the Parcel constructor must handle the fields in the
 * same order. The ...ByLan getters read the app's language preference, where 0 picks English and 1
 * picks Chinese. poiIds is filled lazily from the JSON text in poiId.
 */
package cn.mm.hkstp.map.entity;

import android.common.DeviceUtility;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.mm.hkstp.hkstp.entity.PreferentialBeacon;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import milatro.core.BaseApplication;

import org.altbeacon.beacon.Region;

public class PushEntity implements Parcelable {

    private String id = "";
    /** 标题 */
    private String preName = "";
    /** 标题 */
    private String preNameEn = "";
    /** 图片id */
    private String preImg = "";
    /** 内容 */
    private String content = "";
    /** 内容 */
    private String contentEn = "";
    /** 优惠日期 */
    private String preDate = "";
    /** 优惠类型 */
    private String preType = "";
    /** 用户机类型 */
    private String usage = "";
    /** 用户机类型 */
    private String usageEn = "";
    /** 优惠区域 */
    private String area = "";
    /** 创建日期 */
    private long createDate = 0L;
    /** 创建日期(格式化后) */
    private String createDateStr = "";
    /** 修改日期 */
    private long updateDate = 0L;

    /**
     * Location, date-range and paging values all start as "" or 0, so a fresh instance has no
     * nulls here until a setter or the JSON mapping supplies one.
     */
    private String buildingId = "";
    private String floorId = "";
    private String poiId = "";
    private long startDate = 0L;
    private long endDate = 0L;
    private int pageNo = 0;
    private int pageSize = 0;
    private String queryCondition = "";
    private String fileName = "";

    private String pushArea = "";

    /**
     * Both lists start empty. poiIds has no setter, so only getPoiIds and the Parcel constructor
     * replace it.
     */
    private List<String> rooms = new ArrayList<>();
    private List<String> poiIds = new ArrayList<>();

    /**
     * Beacon data travels with the entity: beacons and regions as typed Parcelable lists, and
     * regionMap as a single Serializable value.
     */
    private List<PreferentialBeacon> beacons = new ArrayList<>();
    private List<Region> regions = new ArrayList<>();
    private HashMap<Region, Boolean> regionMap = new HashMap<>();

    /** 附加属性 */
    private String brief;
    /**
     * Unlike the fields above, brief, briefEn, uri and eventType have no initialiser and start as
     * null. getUriByLan guards against that, but the plain getters and getBriefByLan pass the null
     * through.
     */
    private String briefEn;
    private String uri;
    private String eventType;

    /**
     * All defaults come from the field initialisers; fastjson needs this public no-arg constructor
     * to create instances before calling the setters.
     */
    public PushEntity() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If one read is moved or its
     * type changed, every later read is shifted and the object is corrupted. A list written as
     * null comes back null from createStringArrayList or createTypedArrayList, not as an empty
     * list.
     */
    protected PushEntity(Parcel in) {
        id = in.readString();
        preName = in.readString();
        preNameEn = in.readString();
        preImg = in.readString();
        content = in.readString();
        contentEn = in.readString();
        preDate = in.readString();
        preType = in.readString();
        usage = in.readString();
        usageEn = in.readString();
        area = in.readString();
        createDate = in.readLong();
        createDateStr = in.readString();
        updateDate = in.readLong();
        buildingId = in.readString();
        floorId = in.readString();
        poiId = in.readString();
        startDate = in.readLong();
        endDate = in.readLong();
        pageNo = in.readInt();
        pageSize = in.readInt();
        brief = in.readString();
        briefEn = in.readString();
        uri = in.readString();
        eventType = in.readString();
        queryCondition = in.readString();
        fileName = in.readString();
        pushArea = in.readString();
        rooms = in.createStringArrayList();
        poiIds = in.createStringArrayList();
        beacons = in.createTypedArrayList(PreferentialBeacon.CREATOR);
        regions = in.createTypedArrayList(Region.CREATOR);
        // readSerializable returns a plain Serializable. The raw HashMap cast is unchecked, so the
        // key and value types are not verified here.
        regionMap = (HashMap) in.readSerializable();
    }

    /**
     * Android calls createFromParcel to rebuild an entity from a Parcel, and newArray when it
     * needs a typed array of them.
     */
    public static final Creator<PushEntity> CREATOR = new Creator<PushEntity>() {
        @Override
        public PushEntity createFromParcel(Parcel in) {
            return new PushEntity(in);
        }

        @Override
        public PushEntity[] newArray(int size) {
            return new PushEntity[size];
        }
    };

    public String getPreName() {
        return preName;
    }

    /**
     * Picks the name from the app's language setting: 0 returns preNameEn, 1 returns preName, and
     * any other value returns an empty string. The application context must be a BaseApplication,
     * or the cast throws ClassCastException.
     */
    public String getPreNameByLan(Context context) {
        String preNameLan = "";
        int lan = ((BaseApplication) context.getApplicationContext()).getLanguageSettingPref();
        if (lan == 0) {
            preNameLan = getPreNameEn();
        } else if (lan == 1) {
            preNameLan = getPreName();
        }
        return preNameLan;
    }

    public void setPreName(String preName) {
        this.preName = preName;
    }

    public String getPreNameEn() {
        return preNameEn;
    }

    public void setPreNameEn(String preNameEn) {
        this.preNameEn = preNameEn;
    }

    public String getContent() {
        return content;
    }

    /**
     * Same language switch as getPreNameByLan, choosing between contentEn and content, with "" for
     * any other setting.
     */
    public String getContentByLan(Context context) {
        String contentLan = "";
        int lan = ((BaseApplication) context.getApplicationContext()).getLanguageSettingPref();
        if (lan == 0) {
            contentLan = getContentEn();
        } else if (lan == 1) {
            contentLan = getContent();
        }
        return contentLan;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPreImg() {
        return preImg;
    }

    public void setPreImg(String preImg) {
        this.preImg = preImg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPreDate() {
        return preDate;
    }

    public void setPreDate(String preDate) {
        this.preDate = preDate;
    }

    public String getPreType() {
        return preType;
    }

    public void setPreType(String preType) {
        this.preType = preType;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getUsageEn() {
        return usageEn;
    }

    public void setUsageEn(String usageEn) {
        this.usageEn = usageEn;
    }

    /**
     * Same language switch, choosing between usageEn and usage.
     */
    public String getUsageByLan(Context context) {
        String usageLan = "";
        int lan = ((BaseApplication) context.getApplicationContext()).getLanguageSettingPref();
        if (lan == 0) {
            usageLan = getUsageEn();
        } else if (lan == 1) {
            usageLan = getUsage();
        }
        return usageLan;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getCreateDateStr() {
        return createDateStr;
    }

    public void setCreateDateStr(String createDateStr) {
        this.createDateStr = createDateStr;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getQueryCondition() {
        return queryCondition;
    }

    public void setQueryCondition(String queryCondition) {
        this.queryCondition = queryCondition;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPushArea() {
        return pushArea;
    }

    public void setPushArea(String pushArea) {
        this.pushArea = pushArea;
    }

    public String getContentEn() {
        return contentEn;
    }

    public void setContentEn(String contentEn) {
        this.contentEn = contentEn;
    }

    public List<String> getRooms() {
        return rooms;
    }

    public void setRooms(List<String> rooms) {
        this.rooms = rooms;
    }

    public List<PreferentialBeacon> getBeacons() {
        return beacons;
    }

    public void setBeacons(List<PreferentialBeacon> beacons) {
        this.beacons = beacons;
    }

    public List<Region> getRegions() {
        return regions;
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }

    public HashMap<Region, Boolean> getRegionMap() {
        return regionMap;
    }

    public void setRegionMap(HashMap<Region, Boolean> regionMap) {
        this.regionMap = regionMap;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getBriefEn() {
        return briefEn;
    }

    public void setBriefEn(String briefEn) {
        this.briefEn = briefEn;
    }

    /**
     * Same language switch between briefEn and brief. Because both start as null, this can return
     * null when the JSON omitted them.
     */
    public String getBriefByLan(Context context) {
        String briefLan = "";
        int lan = ((BaseApplication) context.getApplicationContext()).getLanguageSettingPref();
        if (lan == 0) {
            briefLan = getBriefEn();
        } else if (lan == 1) {
            briefLan = getBrief();
        }
        return briefLan;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Returns "" when uri is null or empty. Otherwise it appends a locale path and the device id.
     * For uri "base" and language 0 the result is "base/en-hk?deviceToken=" followed by the id,
     * and language 1 gives "/zh-hk" instead. Any other language value leaves the result as "".
     */
    public String getUriByLan(Context context) {
        String url = "";
        if (!TextUtils.isEmpty(uri)) {
            int lan = ((BaseApplication) context.getApplicationContext()).getLanguageSettingPref();
            if (lan == 0) {
                url = getUri() + "/en-hk?deviceToken=" + DeviceUtility.getDeviceId(context);
            } else if (lan == 1) {
                url = getUri() + "/zh-hk?deviceToken=" + DeviceUtility.getDeviceId(context);
            }
        }
        return url;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Returns the cached list when it has entries. Otherwise, if poiId has text, poiIds is
     * replaced by fastjson's parse of it. If poiId parses to an empty array, the parse runs again
     * on every call, and malformed JSON makes JSON.parseArray throw.
     */
    public List<String> getPoiIds() {
        // poiId holds a JSON array of ids; parse it lazily on first access
        if (poiIds.isEmpty() && !TextUtils.isEmpty(poiId)) {
            poiIds = JSON.parseArray(poiId, String.class);
            return poiIds;
        } else {
            return poiIds;
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract with the Parcel constructor, so a new field must be added
     * at the same position in both. Null strings such as an unset brief or uri are allowed by
     * writeString and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(preName);
        dest.writeString(preNameEn);
        dest.writeString(preImg);
        dest.writeString(content);
        dest.writeString(contentEn);
        dest.writeString(preDate);
        dest.writeString(preType);
        dest.writeString(usage);
        dest.writeString(usageEn);
        dest.writeString(area);
        dest.writeLong(createDate);
        dest.writeString(createDateStr);
        dest.writeLong(updateDate);
        dest.writeString(buildingId);
        dest.writeString(floorId);
        dest.writeString(poiId);
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeInt(pageNo);
        dest.writeInt(pageSize);
        dest.writeString(brief);
        dest.writeString(briefEn);
        dest.writeString(uri);
        dest.writeString(eventType);
        dest.writeString(queryCondition);
        dest.writeString(fileName);
        dest.writeString(pushArea);
        dest.writeStringList(rooms);
        // Writes the field as it stands, not through getPoiIds. If the list was never parsed it
        // goes out empty, and the receiver parses poiId again on its first getPoiIds call.
        dest.writeStringList(poiIds);
        dest.writeTypedList(beacons);
        dest.writeTypedList(regions);
        // regionMap goes through Java serialization, so this write only succeeds when its Region
        // keys can be serialized.
        dest.writeSerializable(regionMap);
    }
}
