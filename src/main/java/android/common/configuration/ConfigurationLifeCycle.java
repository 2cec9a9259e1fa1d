package android.common.configuration;

/**
 * How long a configuration lives: APP values belong to the installed app.
 */
public enum ConfigurationLifeCycle {
    APP
}
