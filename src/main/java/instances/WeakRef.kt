package instances

import java.lang.ref.WeakReference

/** A weak reference to [instance], enqueued on [manager]'s queue once it is collected. */
class WeakRef(instance: Any, manager: InstanceManager) : WeakReference<Any>(instance, manager.referenceQueue)
