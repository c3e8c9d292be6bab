package app.home.menu

import com.talrerel.quadenix.android.activities.fragments.home.HomeFragment
import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation

/**
 * What the steps of a point's furniture load (FurnitureSetter, ErrorHandler,
 * HomeFragmentRunnable) hold: the home fragment that asked, and the point it asked for.
 */
internal class FragmentHolder(val outer: HomeFragment, val pointOfInformation: PhotoPointOfInformation)
