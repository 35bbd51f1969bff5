package instances

/** The removeStrongReference message for the instance [identifier]. */
class RemoveRefMessage(val kind: Int, val identifier: Long)
