package android.common.configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import milatro.core.BaseApplication;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ConfigurationTest {

    /** The beacon-promotion throttle: a value counts until its date, then reads as the default. */
    @Test
    public void valueReadsAsDefaultFromItsExpiryDate() {
        Configuration config = BaseApplication.appConfiguration;
        long now = new Date().getTime();

        config.setInt("promitionTime", 1, new Date(now + 30 * 60 * 1000));
        assertEquals(1, config.getIntFromDb("promitionTime", 0));

        config.setInt("promitionCount", 3, new Date(now - 1));
        assertEquals(1, config.getIntFromDb("promitionCount", 1));
    }
}
