package cn.milatro.mapsdk;

/**
 * Stand-in for the map SDK's process-wide settings: the language of place names. The map files
 * are read from each building's folder (NPBuilding), so the root folder needs no keeping.
 */
public final class NPMapEnvironment {
    private static volatile NPMapLanguage language = NPMapLanguage.NPEnglish;

    private NPMapEnvironment() {
    }

    /**
     * The real SDK loads its native parts here; the stand-in has none.
     */
    public static void initMapEnvironment() {
    }

    public static void setMapLanguage(NPMapLanguage l) {
        language = l == null ? NPMapLanguage.NPEnglish : l;
    }

    public static NPMapLanguage getMapLanguage() {
        return language;
    }

    public static void setRootDirectoryForMapFiles(String dir) {
    }
}
