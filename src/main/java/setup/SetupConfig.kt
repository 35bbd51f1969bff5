package setup

/** Setup that the three-argument constructor of DispatchRunnable takes. */
class SetupConfig
