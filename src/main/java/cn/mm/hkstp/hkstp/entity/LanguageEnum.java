package cn.mm.hkstp.hkstp.entity;

/**
 * Language of a booking's notices. toString() is the code the server receives, the same language
 * suffixes as the questionnaire addresses.
 */
public enum LanguageEnum {
    English("en-hk"), TraditionChinese("zh-hk");

    private final String code;

    LanguageEnum(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
