/*
 * Answers Settings.Secure lookups from Robolectric's own secure settings, and returns a fixed
 * ANDROID_ID only where those settings hold none, so every run sees the same device id.
 */
package host;

import android.content.ContentResolver;
import android.provider.Settings;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * The host's device settings: a device always has an ANDROID_ID (the app's encrypted preferences
 * derive their key from it), which Robolectric's settings leave unset. Registered for every run in
 * robolectric.properties; any other setting is Robolectric's.
 */
@Implements(Settings.Secure.class)
public class DeviceSecureSettings extends ShadowSettings.ShadowSecure {
    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        String value = ShadowSettings.ShadowSecure.getString(resolver, name);
        // A value a test has put for ANDROID_ID still wins, and names other than ANDROID_ID pass
        // their value through, null included.
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? "robolectric-device" : value;
    }
}
