package action

/** An action to run once, later; [pending] is null once it ran. */
class DelayedAction(var pending: Runnable?)
