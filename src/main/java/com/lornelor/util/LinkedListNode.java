/*
 * One element of LinkedList: a fixed object reference, links that only LinkedList rewrites, and a
 * millisecond time stamp that the caller may reset.
 */
package com.lornelor.util;

/**
 * LinkedList的节点，带时间戳。
 */
public class LinkedListNode<E> {
	private final E m_object;
	/** The links change only under the list's lock, so a walking thread may read them freely. */
	volatile LinkedListNode<E> m_next;
	volatile LinkedListNode<E> m_previous;
	/**
	 * Stamped at creation, so a node is never seen without a time even before its caller sets
	 * one.
	 */
	private volatile long m_timeStamp = System.currentTimeMillis();

	/**
	 * The constructor is package-private, so nodes are made only by LinkedList.addLast.
	 */
	LinkedListNode(E object) {
		m_object = object;
	}

	public E getObject() {
		return m_object;
	}

	public LinkedListNode<E> next() {
		return m_next;
	}

	public LinkedListNode<E> previous() {
		return m_previous;
	}

	public long getTimeStamp() {
		return m_timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		m_timeStamp = timeStamp;
	}
}
