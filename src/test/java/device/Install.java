/*
 * Shadows Instrumentation.callApplicationOnCreate to do install-time device work before the app's
 * onCreate. It grants the requested permissions that the framework manifest marks normal and makes
 * the advertising-id service action unbindable. It also empties FileProvider's cached roots and
 * creates each content provider the package declares. The normal list is worked out on the first
 * call by walking the framework's AndroidManifest.xml, then kept in a static field for later
 * starts. Providers are created before app.onCreate, the same order a device uses.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.xmlpull.v1.XmlPullParser;

/**
 * The device's part between install and the app's start, for the runner and every test (robolectric.properties names
 * this shadow): the manifest's normal permissions are granted and its content providers created, then
 * MainApplication.onCreate runs. The device has no Play services.
 */
@Implements(Instrumentation.class)
public class Install extends ShadowInstrumentation {
    /** The manifest's permissions that the framework's manifest declares normal; read once. */
    private static String[] normal;

    @Implementation
    protected void callApplicationOnCreate(Application app) throws Exception {
        // GET_PERMISSIONS fills requestedPermissions and GET_PROVIDERS fills providers; both are
        // read below.
        PackageInfo p = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
        if (normal == null) {
            List<String> requested = Arrays.asList(p.requestedPermissions), found = new ArrayList<>();
            XmlResourceParser x = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
            String android = "http://schemas.android.com/apk/res/android";
            for (int e = x.next(); e != XmlPullParser.END_DOCUMENT; e = x.next()) {
                // name stays null for everything but a permission start tag, and requested never
                // holds null, so only declarations of requested permissions pass the check.
                String name = e == XmlPullParser.START_TAG && x.getName().equals("permission") ? x.getAttributeValue(android, "name") : null;
                // Masking with PROTECTION_MASK_BASE drops flag bits, so a normal permission with
                // extra flags still counts as normal; a missing protectionLevel reads 0, which is
                // PROTECTION_NORMAL.
                if (requested.contains(name) && (x.getAttributeIntValue(android, "protectionLevel", 0)
                        & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) found.add(name);
            }
            normal = found.toArray(new String[0]);
        }
        // Grants run on every start because each test gets a new application, while the list
        // itself is reused.
        shadowOf(app).grantPermissions(normal);
        // no Play services here: binding its advertising-id service fails, as on a device without them
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // a new process: FileProvider reads its roots again, under this start's data directories
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection opens it; after the static map is cleared, the next
        // FileProvider lookup builds its roots again.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        for (ProviderInfo provider : p.providers) {
            // Each provider is created with its manifest ProviderInfo, so it is attached with its
            // declared authority as on a device.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        app.onCreate();
    }
}
