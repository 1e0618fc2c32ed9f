/*
 * Keeps a tree of long keys in three parallel arrays indexed by node slot: the key, the slot of
 * the first child, and the slot of the next sibling, with 0 meaning none. Slot 0 is never used and
 * slot 1 holds the root. Slots 2 up to m_nNextIndex - 1 hold the other nodes in the order they
 * were added, which is why getAllChild, contains and size read from fixed offsets. Lookups walk
 * down from the root by recursion over child and sibling links, and parents are found by scanning
 * for the slot that points at a node. Removing a node deletes its subtree, shifts later slots down
 * by one and renumbers every link. Only the mutators are synchronized.
 */
package com.lornelor.b2c.util;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * long树, 用数组保存的左子女/右兄弟树
 */
public final class LongTree implements Serializable {
	/** 为了序列化支持 */
	public static final long serialVersionUID = 1L;

	/** 日志 */
	private static Logger log = LoggerFactory.getLogger("com.lornelor.b2c.util.LongTree");

	/** key数组 */
	private long m_arrayKey[];

	/**
	 * 左子女数组, 保存最左的孩子的位置
	 * 为0表示没有子女
	 */
	private int m_arrayLeftChildren[];

	/**
	 * 右兄弟数组, 保存右边下一个兄弟的位置
	 * 为0表示没有右兄弟
	 */
	private int m_arrayRightSibling[];

	/** 下一个空闲位置 */
	private int m_nNextIndex = 2;

	/**
	 * 构造函数
	 * @param key 根节点key
	 * @param initial 初始节点数(每次扩容增加100)
	 */
	public LongTree(long key, int initial) {
		// initial must be at least 1, or writing the root to slot 1 goes out of bounds. With
		// initial = 1 the arrays have length 2, so the first addChild sees m_nNextIndex 2 >= 2 and
		// grows them to 102.
		this.m_arrayKey = new long[initial + 1];
		this.m_arrayLeftChildren = new int[initial + 1];
		this.m_arrayRightSibling = new int[initial + 1];

		//数组从1开始, 0为空, 避免添加节点的麻烦
		this.m_arrayKey[1] = key;
		this.m_arrayLeftChildren[1] = 0;
		this.m_arrayRightSibling[1] = 0;
	}

	/**
	 * 添加节点(数组结尾)
	 * @param parentKey 上级节点
	 * @param key key值
	 */
	public synchronized void addChild(long parentKey, long key) {
		// The search starts at the root, so the parent must already be in the tree; the root
		// itself is found at slot 1.
		int upIdx = this.findIndex(parentKey, 1);
		if (upIdx == 0) {
			throw new IllegalArgumentException("Parent key " + parentKey + " not found when adding child " + key + ".");
		}

		// 已经是该上级的子女, 则返回. 只看找到的非根节点, 这样上级为-1时不会与"找不到"的-1相混
		if (this.findIndex(key, 1) > 1 && parentKey == this.getParent(key)) {
			// A key that is already present under a different parent is not moved. A second node
			// with the same key is appended, and later lookups find whichever copy a preorder walk
			// from the root reaches first.
			return;
		}

		//没有多余空间了,则扩容
		if (this.m_nNextIndex >= this.m_arrayKey.length) {
			//扩大的size
			int inc = 100;

			// Each array grows by 100 slots. Copying starts at 1 because slot 0 is always empty,
			// and new slots start at 0, which means no links.
			long[] parentKeys = new long[this.m_arrayKey.length + inc];
			for (int i = 1; i < this.m_arrayKey.length; i++) {
				parentKeys[i] = this.m_arrayKey[i];
			}
			this.m_arrayKey = parentKeys;

			int[] parentLeftChildren = new int[this.m_arrayLeftChildren.length + inc];
			for (int i = 1; i < this.m_arrayLeftChildren.length; i++) {
				parentLeftChildren[i] = this.m_arrayLeftChildren[i];
			}
			this.m_arrayLeftChildren = parentLeftChildren;

			int[] parentRightSibling = new int[this.m_arrayRightSibling.length + inc];
			for (int i = 1; i < this.m_arrayRightSibling.length; i++) {
				parentRightSibling[i] = this.m_arrayRightSibling[i];
			}
			this.m_arrayRightSibling = parentRightSibling;
		}

		//存入节点key
		this.m_arrayKey[this.m_nNextIndex] = key;

		//标记 没有左子女, 也没有右兄弟
		this.m_arrayLeftChildren[this.m_nNextIndex] = 0;
		this.m_arrayRightSibling[this.m_nNextIndex] = 0;

		//如果上级节点, 还没有左子女,则作为最左孩子
		if (this.m_arrayLeftChildren[upIdx] == 0) {
			this.m_arrayLeftChildren[upIdx] = this.m_nNextIndex;
		}
		//否则, 接在最右一个子女后面, 作为它的右兄弟
		else {
			// Walks to the last sibling so that children keep the order they were added in; this
			// costs one step per existing child.
			int rightSiblingIndex = this.m_arrayLeftChildren[upIdx];
			while (this.m_arrayRightSibling[rightSiblingIndex] != 0) {
				rightSiblingIndex = this.m_arrayRightSibling[rightSiblingIndex];
			}
			this.m_arrayRightSibling[rightSiblingIndex] = this.m_nNextIndex;
		}

		//下一个空闲位置+1
		this.m_nNextIndex++;
	}

	/**
	 * 删除树中的子节点(及其全部下级)
	 * @param parentLong 父节点
	 * @param childLong 子女
	 * @return 父节点是否存在
	 */
	public synchronized boolean delChild(long parentLong, long childLong) {
		// Returns true whenever the parent exists, even when childLong is not its direct child and
		// nothing is removed.
		int upIdx = this.findIndex(parentLong, 1);
		log.debug("删除上级" + parentLong + "的下级" + childLong);
		if (upIdx == 0) {
			return false;
		}

		//只删除直接子女
		int idx = this.findIndex(childLong, 1);
		if (idx > 1 && parentLong == this.getParent(childLong)) {
			this.removeNode(idx);
		}
		return true;
	}

	/**
	 * 删除节点及其所有下级节点
	 * @param idx 节点在数组的位置
	 */
	private synchronized void removeNode(int idx) {
		int childIdx = 0;
		//删除下级节点,直到删到叶子节点
		while ((childIdx = this.m_arrayLeftChildren[idx]) > 0) {
			this.removeNode(childIdx);
		}
		//从上级或左兄弟的链接中摘除
		int upIdx = findPointerTo(this.m_arrayLeftChildren, idx);
		if (upIdx > 0) {
			if (this.m_arrayRightSibling[idx] > 0) {
				this.m_arrayLeftChildren[upIdx] = this.m_arrayRightSibling[idx];
			}
			else {
				this.m_arrayLeftChildren[upIdx] = 0;
			}
		}
		else {
			int i = findPointerTo(this.m_arrayRightSibling, idx);
			if (i > 0) {
				this.m_arrayRightSibling[i] = this.m_arrayRightSibling[idx];
			}
		}

		//所有引用, 比idx大的一律减1
		for (int i = 0; i < this.m_nNextIndex; i++) {
			// Every link above idx drops by one to match the shift that follows. For example,
			// removing slot 3 turns a link to slot 5 into a link to slot 4.
			if (this.m_arrayLeftChildren[i] > idx) {
				this.m_arrayLeftChildren[i]--;
			}
			if (this.m_arrayRightSibling[i] > idx) {
				this.m_arrayRightSibling[i]--;
			}
		}

		//移动数组, 把idx后面的数据往前移动一位
		for (int i = idx; i < this.m_nNextIndex && i < this.m_arrayKey.length - 1; i++) {
			this.m_arrayKey[i] = this.m_arrayKey[i + 1];
			this.m_arrayLeftChildren[i] = this.m_arrayLeftChildren[i + 1];
			this.m_arrayRightSibling[i] = this.m_arrayRightSibling[i + 1];
		}

		this.m_nNextIndex--;

		//最后一位清空
		this.m_arrayKey[this.m_nNextIndex] = 0;
		this.m_arrayLeftChildren[this.m_nNextIndex] = 0;
		this.m_arrayRightSibling[this.m_nNextIndex] = 0;
	}

	/**
	 * 返回父节点key
	 * @param key 子女
	 * @return 父节点, 根节点或找不到时返回-1
	 */
	public long getParent(long key) {
		//如果是根节点
		if (key == this.m_arrayKey[1]) {
			return -1;
		}

		//先找到key在数组中的位置
		int idx = this.findIndex(key, 1);
		if (idx == 0) {
			return -1;
		}

		//向前找到最左的兄弟, 即父节点的第一个子女
		int i = findPointerTo(this.m_arrayRightSibling, idx);
		while (i != 0) {
			idx = i;
			i = findPointerTo(this.m_arrayRightSibling, idx);
			if (idx == i) {
				//兄弟指向自己, 出现死循环
				log.error("LongTree getParent发现死循环" + idx);
				break;
			}
		}

		int upIdx = findPointerTo(this.m_arrayLeftChildren, idx);
		return upIdx == 0 ? -1 : this.m_arrayKey[upIdx];
	}

	/**
	 * 计算深度, 根节点为0, 直接子女为1
	 * @param childLong 子女
	 * @return 深度, 找不到时返回-1
	 */
	public int getDepth(long childLong) {
		// The depth is passed as a one-element array so that all recursive calls update one shared
		// int. It goes up on each descent and back down on each failed branch, so for root→a→b,
		// getDepth(b) gives 2.
		int[] number = new int[1];
		number[0] = 0;

		int idx = this.findIndexWithDepth(childLong, 1, number);
		//如果没有找到返回-1
		return idx == 0 ? -1 : number[0];
	}

	/**
	 * 返回全部子女, 不包括根节点
	 * @return long[]
	 */
	public long[] getAllChild() {
		// The slots are read in slot order, not tree order; a tree that holds only the root gives
		// an empty array.
		long[] longs = new long[this.m_nNextIndex - 2];

		for (int i = 0; i < longs.length; i++) {
			//从第3位往后Cpy
			longs[i] = this.m_arrayKey[i + 2];
		}
		return longs;
	}

	/**
	 * 是否包括在树中(不含根节点)
	 * @param key key
	 * @return 真假
	 */
	public boolean contains(long key) {
		// This is a linear scan of the same slots, so the root key gives false unless a non-root
		// node shares it.
		for (int i = 0; i < (this.m_nNextIndex - 2); i++) {
			if (key == this.m_arrayKey[i + 2]) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 递归找子女的位置
	 * @param key 子女
	 * @param nIndex 从那点开始向下去找
	 * @return 子女索引, 找不到时返回0
	 */
	private int findIndex(long key, int nIndex) {
		return this.findIndexWithDepth(key, nIndex, new int[1]);
	}

	/**
	 * 递归找子女的位置, 同时计算深度
	 * @param key 子女
	 * @param nIndex 从那点开始向下去找
	 * @param depth 深度, 必须有一个数组
	 * @return 子女索引, 找不到时返回0
	 */
	private int findIndexWithDepth(long key, int nIndex, int[] depth) {
		//如果找不到返回0
		if (nIndex == 0) {
			// Slot 0 stands for no node, so a missing child or sibling link ends the recursion
			// here.
			return 0;
		}

		//找到返回匹配的节点索引
		if (key == this.m_arrayKey[nIndex]) {
			return nIndex;
		}

		// This is a preorder search: each child's subtree is searched fully before that child's
		// next sibling.
		int targetIdx = this.m_arrayLeftChildren[nIndex];
		while (targetIdx != 0) {
			//深度+1
			depth[0]++;
			int tmp = this.findIndexWithDepth(key, targetIdx, depth);
			if (tmp != 0) {
				return tmp;
			}
			else {
				//深度-1
				depth[0]--;

				//移到右兄弟
				int tmp2 = targetIdx;
				targetIdx = this.m_arrayRightSibling[targetIdx];

				if (tmp2 == targetIdx) {
					//兄弟指向自己, 出现死循环
					log.error("LongTree 死循环" + tmp2);
					break;
				}
			}
		}
		return 0;
	}

	/**
	 * 查找指向idx的位置：在m_arrayLeftChildren中是以idx为第一个子女的父节点，
	 * 在m_arrayRightSibling中是idx的左兄弟
	 * @param array 指针数组
	 * @param idx 节点位置
	 * @return 指向idx的位置, 找不到时返回0
	 */
	private static int findPointerTo(int[] array, int idx) {
		// Returns the lowest matching slot. Skipping i == idx keeps a self-link from being
		// reported, and since slot 0 never holds a node, 0 can mean not found.
		for (int i = 0; i < array.length; i++) {
			if (i != idx && array[i] == idx) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 所有节点数量(含根节点)
	 * @return 所有节点数量
	 */
	public int size() {
		// A fresh tree has m_nNextIndex 2 and gives 1, the root alone.
		return this.m_nNextIndex - 1;
	}
}
