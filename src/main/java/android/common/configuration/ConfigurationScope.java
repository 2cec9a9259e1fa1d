package android.common.configuration;

/**
 * What a configuration applies to: GLOBAL values apply to the whole app.
 */
public enum ConfigurationScope {
    GLOBAL
}
