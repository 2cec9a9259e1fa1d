package cn.milatro.mapsdk;

/**
 * Stand-in for the map SDK's process-wide settings: the language of place names and the folder
 * the map files were unzipped into.
 */
public final class NPMapEnvironment {
    private static volatile NPMapLanguage language = NPMapLanguage.NPEnglish;
    private static volatile String rootDirectory;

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
        rootDirectory = dir;
    }
}
