package LorveTia;

import java.awt.EventQueue;
import java.awt.Toolkit;

/**
 * Keeps a GUI responsive while a session waits on the event dispatch thread.
 */
final class ThreadWaiter
{
	private ThreadWaiter()
	{
	}

	/**
	 * On the event dispatch thread of a session that uses the custom queue, dispatches the events
	 * that are waiting, pushing a CustomEventQueue first where none is in place.
	 */
	static void processEvents(ExpectSession session)
	{
		// Outside the event dispatch thread there is nothing to pump, so this returns at once.
		if (!session.isUseCustomEventQueue() || !EventQueue.isDispatchThread())
			return;
		// One pushed queue is reused on every call. Pushing again each time would stack one queue
		// on another.
		CustomEventQueue queue = (CustomEventQueue) EventDispatchState.pushedQueue;
		if (queue == null)
		{
			queue = new CustomEventQueue();
			Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
			EventDispatchState.pushedQueue = queue;
		}
		// The decrement is in finally, so the count stays balanced even when a dispatched event
		// throws.
		EventDispatchState.dispatchCount++;
		try
		{
			// Only events already queued are dispatched. The peek keeps getNextEvent from
			// blocking.
			while (queue.peekEvent() != null)
				queue.dispatchEvent(queue.getNextEvent());
		}
		catch (InterruptedException e)
		{
			// The interrupt flag is restored so the waiting caller still sees it.
			Thread.currentThread().interrupt();
		}
		finally
		{
			EventDispatchState.dispatchCount--;
		}
	}
}
