package args

/** The owner handed to the registration constructor of DispatchRunnable. */
class ArgHolder
