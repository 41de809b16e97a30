package LorveTia;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/**
 * <p>Custom AWT EventQueue that keeps the shared dispatch state up to date.</p>
 */
class CustomEventQueue extends EventQueue
{
	/**  <p>Wrap dispatchEvent.</p> */
	@Override
	protected void dispatchEvent(AWTEvent event)
	{
		super.dispatchEvent(event);
	}

	/** <p>Wrap push, so we can reset the pushed queue.</p> */
	@Override
	public void push(EventQueue newEventQueue)
	{
		// The new queue goes on top of this one, which no longer receives events.
		EventDispatchState.pushedQueue = null;
		super.push(newEventQueue);
	}

	/** <p>Wrap pop, so we can reset the pushed queue.</p> */
	@Override
	protected void pop()
	{
		super.pop();
		// Popping always clears the shared pushed queue.
		EventDispatchState.pushedQueue = null;
	}

	/** <p>Wrap getNextEvent so we can discard a potential termination flag.</p> */
	@Override
	public AWTEvent getNextEvent() throws InterruptedException
	{
		// The termination flag is dropped only on the dispatch thread when the dispatch count
		// exceeds 1.
		if (EventDispatchState.pendingTermination != null && EventDispatchState.dispatchCount > 1 && EventQueue.isDispatchThread())
			EventDispatchState.pendingTermination = null;

		return super.getNextEvent();
	}
}
