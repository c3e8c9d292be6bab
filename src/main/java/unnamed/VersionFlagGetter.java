/*
 * A one-argument Kotlin function that reads one flag from a Version, with the flag picked by kind.
 * Nineteen shared instances cover kinds 0 to 18, each named after the getter it calls. The generic
 * invoke casts its argument to Version and delegates to the typed overload, where each case checks
 * for null before calling its single getter. The getter's value is returned unchanged as Object,
 * so callers pick a flag by passing the matching constant: ENABLE_PRO_APP, kind 11, returns
 * getEnableProApp.
 */
package unnamed;

import com.talrerel.quadenix.core.model.objects.server.Version;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class VersionFlagGetter extends Lambda implements Function1 {
    /**
     * Valid range is 0 to 18, each used by exactly one constant below; any other value throws when
     * invoked.
     */
    public final int kind;

    /**
     * Every case has the same shape, a null check then one getter. A new flag needs a case here
     * and a constant with the same number, or it will reach the default throw.
     */
    public final Object invoke(final Version oldVersion) {
        switch (kind) {
            case 0:
                // A null version makes the Kotlin intrinsic throw a NullPointerException naming
                // oldVersion, so the getter below is never called on null.
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    // Kinds 0 to 3 read display flags: projects, secondary button, web link in 3D,
                    // and the Wip flag.
                    return oldVersion.getDisplayProjects();
                }
            case 1:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    return oldVersion.getDisplaySecondaryButton();
                }
            case 2:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    return oldVersion.getDisplayWebLinkIn3d();
                }
            case 3:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    return oldVersion.getDisplayWip();
                }
            case 4:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    // Kinds 4 to 12 read the enable flags, starting here with AR on rooms; the
                    // display getters resume at kind 13.
                    return oldVersion.getEnableArOnRooms();
                }
            case 5:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    return oldVersion.getEnableDefaultShadeCategory();
                }
            case 6:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    // Kind 6 calls getEnableI3dbVersion; the name is used as it stands.
                    return oldVersion.getEnableI3dbVersion();
                }
            case 7:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    return oldVersion.getEnableInteractiveMenu();
                }
            case 8:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    // Kinds 8 and 9 call two separate getters, getEnableMultimeuble and
                    // getEnableMultimeubleWithoutRoom, so each constant reads only its own flag.
                    return oldVersion.getEnableMultimeuble();
                }
            case 9:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    return oldVersion.getEnableMultimeubleWithoutRoom();
                }
            case 10:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    return oldVersion.getEnablePoiHiding();
                }
            case 11:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    return oldVersion.getEnableProApp();
                }
            case 12:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    return oldVersion.getEnableUserCaptures();
                }
            case 13:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    // Kinds 13 to 18 return to display flags: advanced settings, cart, main
                    // categories, Poic, Poii and primary button.
                    return oldVersion.getDisplayAdvancedSettings();
                }
            case 14:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    return oldVersion.getDisplayCart();
                }
            case 15:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    return oldVersion.getDisplayMainCategories();
                }
            case 16:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    // Kinds 16 and 17 call getDisplayPoic and getDisplayPoii, two distinct
                    // getters.
                    return oldVersion.getDisplayPoic();
                }
            case 17:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    return oldVersion.getDisplayPoii();
                }
            case 18:
                if (oldVersion == null) {
                    Intrinsics.checkNotNullParameter(oldVersion, "oldVersion");
                    throw null;
                } else {
                    return oldVersion.getDisplayPrimaryButton();
                }
            // Reached only by an instance built with a kind outside 0 to 18; none of the constants
            // below is.
            default:
                throw null;
        }
    }

    /**
     * The number passed to each constant must equal the case that calls its named getter; for
     * example, DISPLAY_CART is 14, and case 14 calls getDisplayCart.
     */
    public static final VersionFlagGetter DISPLAY_PROJECTS = new VersionFlagGetter(0);
    public static final VersionFlagGetter DISPLAY_SECONDARY_BUTTON = new VersionFlagGetter(1);
    public static final VersionFlagGetter DISPLAY_WEB_LINK_IN_3D = new VersionFlagGetter(2);
    public static final VersionFlagGetter DISPLAY_WIP = new VersionFlagGetter(3);
    public static final VersionFlagGetter ENABLE_AR_ON_ROOMS = new VersionFlagGetter(4);
    public static final VersionFlagGetter ENABLE_DEFAULT_SHADE_CATEGORY = new VersionFlagGetter(5);
    public static final VersionFlagGetter ENABLE_I3DB_VERSION = new VersionFlagGetter(6);
    public static final VersionFlagGetter ENABLE_INTERACTIVE_MENU = new VersionFlagGetter(7);
    public static final VersionFlagGetter ENABLE_MULTIMEUBLE = new VersionFlagGetter(8);
    public static final VersionFlagGetter ENABLE_MULTIMEUBLE_WITHOUT_ROOM = new VersionFlagGetter(9);
    public static final VersionFlagGetter ENABLE_POI_HIDING = new VersionFlagGetter(10);
    public static final VersionFlagGetter ENABLE_PRO_APP = new VersionFlagGetter(11);
    public static final VersionFlagGetter ENABLE_USER_CAPTURES = new VersionFlagGetter(12);
    /**
     * The display constants are split into 0 to 3 and 13 to 18, with the enable constants in
     * between, so the numbering follows the switch and not the name prefix.
     */
    public static final VersionFlagGetter DISPLAY_ADVANCED_SETTINGS = new VersionFlagGetter(13);
    public static final VersionFlagGetter DISPLAY_CART = new VersionFlagGetter(14);
    public static final VersionFlagGetter DISPLAY_MAIN_CATEGORIES = new VersionFlagGetter(15);
    public static final VersionFlagGetter DISPLAY_POIC = new VersionFlagGetter(16);
    public static final VersionFlagGetter DISPLAY_POII = new VersionFlagGetter(17);
    /**
     * DISPLAY_PRIMARY_BUTTON takes 18, the highest kind the switch handles.
     */
    public static final VersionFlagGetter DISPLAY_PRIMARY_BUTTON = new VersionFlagGetter(18);

    @Override
    public final Object invoke(Object version) {
        // A non-Version argument fails this cast; a null passes the cast and is then rejected by
        // the null check in the typed overload.
        return this.invoke((Version) version);
    }

    public VersionFlagGetter(final int kind) {
        // Arity 1 tells the Kotlin Lambda base class that this function takes one argument.
        super(1);
        this.kind = kind;
    }
}
