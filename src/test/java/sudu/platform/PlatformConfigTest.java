/*
 * Checks that PlatformConfig's push and LBS choices are loaded at application start and follow
 * what SPHelper stores. A chosen push platform survives reloadPlatforms, and empty stored strings
 * are treated differently for the two platforms.
 */
package sudu.platform;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformConfigTest extends StandInTest {
    @Test
    public void theStartLoadsThePlatformsAndAChoiceIsKept() {
        // the Application's start loaded them: nothing chosen yet gives the defaults
        assertEquals(PlatformConfig.PLATFORM_YOUMENG, PlatformConfig.getInstance().getPushPlatform());
        assertEquals(PlatformConfig.PLATFORM_BAIDU, PlatformConfig.getInstance().getLbsPlatform());

        PlatformConfig.getInstance().setPushPlatform(PlatformConfig.PLATFORM_XIAOMI);
        PlatformConfig.getInstance().reloadPlatforms();
        assertEquals(PlatformConfig.PLATFORM_XIAOMI, PlatformConfig.getInstance().getPushPlatform());

        // an empty push choice falls back to the default; an empty LBS choice stays empty
        SPHelper.getInstance().setString("EnablePlatformPush", "");
        SPHelper.getInstance().setString("EnablePlatformLBS", "");
        PlatformConfig.getInstance().reloadPlatforms();
        assertEquals(PlatformConfig.PLATFORM_YOUMENG, PlatformConfig.getInstance().getPushPlatform());
        assertEquals("", PlatformConfig.getInstance().getLbsPlatform());
    }
}
