package savedstate

import android.os.Bundle

/** Saved state to restore once into [childRegistry]'s store. */
class SavedStateHolder(val childRegistry: ChildRegistry, var savedState: Bundle?)
