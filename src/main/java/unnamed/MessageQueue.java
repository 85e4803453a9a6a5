package unnamed;

import java.util.Vector;

public class MessageQueue extends Vector
{
	/**
	 * The name of the queue, used for logging
	 */
	public static final String QUEUE_NAME="MessageQueue";

	/**
	 * Puts a message in the queue
	 *
	 * @param message the message to put in the queue
	 */
	public synchronized void put(ControlMessage message)
	{
		// Appends at the tail, so take returns messages first in, first out.
		addElement(message);
		// Wakes a single waiting taker; this is enough with one consumer thread.
		notify();
	}

	/**
	 * Retrieves a control message from the queue
	 */
	public synchronized ControlMessage take()
	{
		// block until a message is in the queue
		while (isEmpty()) { try { wait(); } catch (InterruptedException ex)
		{
			// An interrupt is logged and the wait resumes, so take returns only with a message.
			LogWriter.shared.log(QUEUE_NAME+".getMessage(): wait() interrupted!: "+ex,2);
			ex.printStackTrace(LogWriter.shared);
		} }

		ControlMessage message=(ControlMessage)firstElement();
		removeElementAt(0);
		return message;
	}

	/**
	 * Adds a WakeUp message to wake up the thread
	 */
	public synchronized void addWakeup()
	{
		// Queues a marker so a blocked taker returns without a real message.
		addElement(new WakeupMessage());
		notify();
	}

	/*
	 * Test if the queue is empty or not
	 */

	public synchronized boolean isQueueEmpty()
	{
		return isEmpty();
	}

	/**
	 * Clear all queue messages
	 */
	public synchronized void clearMessages()
	{
		removeAllElements();
	}
}
