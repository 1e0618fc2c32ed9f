/*
 * Keeps nodes in a ring around one sentinel, so insertion and removal never test for an empty list
 * or an end. Callers keep the nodes that addLast returns and walk with next() and previous() until
 * isInvalidNode is true, and may unlink nodes while walking. Links change only inside the list's
 * synchronized methods.
 */
package com.lornelor.util;

/**
 * <pre>
 * 双向循环链表，返回节点以便遍历中删除。
 * 哨兵节点的next为第一个节点，previous为最后一个节点，因此从任一端走出链表都会到达哨兵，
 * 用isInvalidNode判断。增加和删除是同步的。
 * </pre>
 */
public class LinkedList<E> {
	/** 哨兵节点 */
	private final LinkedListNode<E> m_header = new LinkedListNode<E>(null);

	public LinkedList() {
		// An empty ring points the sentinel at itself, which last() reads as an empty list.
		m_header.m_next = m_header;
		m_header.m_previous = m_header;
	}

	/**
	 * 在尾部增加对象
	 * 
	 * @return 新节点
	 */
	public synchronized LinkedListNode<E> addLast(E object) {
		LinkedListNode<E> node = new LinkedListNode<E>(object);

		// The new node is wired before its neighbours point at it, so a walker reading the
		// volatile links never reaches a half-linked node.
		node.m_next = m_header;
		node.m_previous = m_header.m_previous;
		m_header.m_previous.m_next = node;
		m_header.m_previous = node;
		return node;
	}

	/**
	 * 返回最后一个节点，空表返回null
	 */
	public synchronized LinkedListNode<E> last() {
		return m_header.m_previous != m_header ? m_header.m_previous : null;
	}

	/**
	 * 判断节点是否为哨兵（即已走出链表）或null
	 */
	public boolean isInvalidNode(LinkedListNode<E> node) {
		return node == null || node == m_header;
	}

	/**
	 * Removes the node. Its neighbours are joined, so node.previous() taken before the call
	 * still leads on with next() and previous(). A node already removed is ignored.
	 */
	public synchronized void unlink(LinkedListNode<E> node) {
		if (isInvalidNode(node) || node.m_next == null) {
			return;
		}
		node.m_previous.m_next = node.m_next;
		node.m_next.m_previous = node.m_previous;
		// Null links mark the node as removed, which the check above relies on. A walker standing
		// on a removed node gets null from next(), and isInvalidNode treats null as the end.
		node.m_next = null;
		node.m_previous = null;
	}
}
