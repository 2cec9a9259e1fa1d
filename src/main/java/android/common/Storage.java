package android.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * A folder of the app, with an internal root (app files) and an external root (shared storage).
 */
public class Storage {
    private static Storage sAppStorage;

    private final File internalRoot;
    private final File externalRoot;

    private Storage(File internalRoot, File externalRoot) {
        this.internalRoot = internalRoot;
        this.externalRoot = externalRoot;
    }

    static void initialize(Context context, String appName) {
        File external = context.getExternalFilesDir(null);
        if (external == null) {
            external = new File(Environment.getExternalStorageDirectory(), appName);
        }
        sAppStorage = new Storage(context.getFilesDir(), external);
    }

    /**
     * Available after Heart.initialize.
     */
    public static Storage getAppStorage() {
        return sAppStorage;
    }

    public Storage createSubStorage(String name) {
        return new Storage(new File(internalRoot, name), new File(externalRoot, name));
    }

    /**
     * Creates the folder when missing. An empty name gives this storage's own folder.
     */
    public String buildInternalPath(String name) {
        return buildPath(internalRoot, name);
    }

    public String buildExternalPath(String name) {
        return buildPath(externalRoot, name);
    }

    private static String buildPath(File root, String name) {
        File dir = TextUtils.isEmpty(name) ? root : new File(root, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
