package cn.mm.hkstp;

/**
 * Starts the stand-in server (stubserver.StubServer) once per JVM on a free port of 127.0.0.1 and
 * points the app at it through the system property hkstp.server.
 */
public final class TestServer {

    private TestServer() {
    }

    /** Returns the server's base url, e.g. http://127.0.0.1:PORT. */
    public static synchronized String start() {
        String url = System.getProperty("hkstp.server");
        if (url != null) {
            return url;
        }
        try {
            // Loaded by the JVM's own class loader, not Robolectric's sandbox loader: one server for
            // every sandbox of the run, on the real clock.
            Class<?> server = Class.forName("stubserver.StubServer", true, ClassLoader.getSystemClassLoader());
            Object running = server.getMethod("start", int.class).invoke(null, 0);
            url = "http://127.0.0.1:" + server.getMethod("port").invoke(running);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        System.setProperty("hkstp.server", url);
        return url;
    }
}
