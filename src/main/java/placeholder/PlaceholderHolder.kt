package placeholder

/** A placeholder that the three-argument constructor of DispatchRunnable takes. */
class PlaceholderHolder
