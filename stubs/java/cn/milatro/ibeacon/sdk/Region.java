package cn.milatro.ibeacon.sdk;

/**
 * Stand-in for the beacon SDK's region: the beacons of one proximity UUID, optionally narrowed to
 * a major and a minor (null = any).
 */
public class Region {
    private final String proximityUuid;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, String proximityUuid, Integer major, Integer minor) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
    }

    /**
     * Whether a beacon with these ids belongs to the region.
     */
    public boolean matches(String uuid, int beaconMajor, int beaconMinor) {
        return (proximityUuid == null || proximityUuid.equalsIgnoreCase(uuid))
                && (major == null || major == beaconMajor)
                && (minor == null || minor == beaconMinor);
    }
}
