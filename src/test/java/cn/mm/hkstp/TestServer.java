package cn.mm.hkstp;

import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/**
 * Starts the stand-in server (stubserver.StubServer) once per JVM on a free port of 127.0.0.1 and
 * points the app at it through the system property hkstp.server. As surefire's run listener it does
 * so before any test creates the application, whose HTTP engines keep the address they first get.
 */
public final class TestServer extends RunListener {

    private static Object running;

    @Override
    public void testRunStarted(Description description) {
        start();
    }

    /** Returns the server's base url, e.g. http://127.0.0.1:PORT; after stop() it starts again on the same port. */
    public static synchronized String start() {
        if (!onSystemLoader()) {
            return (String) onSystemLoader("start");
        }
        String url = System.getProperty("hkstp.server");
        if (running != null) {
            return url;
        }
        try {
            // Loaded by the JVM's own class loader, not Robolectric's sandbox loader: one server for
            // every sandbox of the run, on the real clock.
            Class<?> server = Class.forName("stubserver.StubServer", true, ClassLoader.getSystemClassLoader());
            int port = url == null ? 0 : Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
            running = server.getMethod("start", int.class).invoke(null, port);
            url = "http://127.0.0.1:" + server.getMethod("port").invoke(running);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        System.setProperty("hkstp.server", url);
        return url;
    }

    /** Takes the server down (its bookings with it) until the next start(). */
    public static synchronized void stop() {
        if (!onSystemLoader()) {
            onSystemLoader("stop");
            return;
        }
        try {
            running.getClass().getMethod("stop").invoke(running);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        running = null;
    }

    /** The fixes the server's track upload got, the request JSON of each. */
    public static List<?> fixes() {
        return (List<?>) (onSystemLoader() ? StubServer.fixes() : onSystemLoader("fixes"));
    }

    /** Robolectric loads test classes again in its sandbox; the server's state lives in the JVM's own copy. */
    private static boolean onSystemLoader() {
        return TestServer.class.getClassLoader() == ClassLoader.getSystemClassLoader();
    }

    private static Object onSystemLoader(String method) {
        try {
            return Class.forName(TestServer.class.getName(), true, ClassLoader.getSystemClassLoader()).getMethod(method).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
