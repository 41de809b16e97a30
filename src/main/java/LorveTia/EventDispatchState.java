package LorveTia;

/**
 * State shared by the sessions that dispatch AWT events while they wait.
 */
final class EventDispatchState
{
	/** The CustomEventQueue that is pushed on the system queue, or null. */
	static Object pushedQueue = null;

	/** A termination that the nested dispatch is to drop. */
	static Object pendingTermination = null;

	/** How deep dispatches run inside waits. */
	static int dispatchCount = 0;

	/**
	 * Only static state, so it is shared by every session; no instance is made.
	 */
	private EventDispatchState()
	{
	}
}
