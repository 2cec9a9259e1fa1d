package cn.milatro.mapsdk;

/**
 * Stand-in for the map SDK's language choice for place names.
 */
public enum NPMapLanguage {
    NPEnglish, NPSimplifiedChinese, NPTraditionalChinese
}
