/*
 * Stores a tree of arbitrary keys in three parallel arrays. Slot 0 is an empty sentinel, so a link
 * value of 0 means "none". The root sits at slot 1 and new nodes are appended at m_nNextIndex.
 * Each slot holds a key, the index of its leftmost child and the index of its next right sibling.
 * Lookups by key run a depth-first search from the root with equals, and most readers chain
 * findIndex with walks along the sibling links. Only addChild, delChild and removeNode are
 * synchronized; the readers are not.
 */
package com.lornelor.b2c.util;

import com.lornelor.util.LongList;
import com.lornelor.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Object树, 用数组保存的左子女/右兄弟树
 */
public final class ObjectTree implements Serializable {
    /** 为了序列化支持 */
    public static final long serialVersionUID = 1L;

    /** 日志 */
    private static Logger log = LoggerFactory.getLogger("com.lornelor.b2c.util.LongTree");

    /** key数组 */
    private Object m_arrayKey[];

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
    public ObjectTree(Object key, int initial) {
        // Each array gets initial+1 slots because slot 0 is the sentinel. initial must be at least
        // 1 or storing the root fails. Example: initial 10 gives length 11, with the root at 1 and
        // room for nodes 2..10 before the first growth.
        this.m_arrayKey = new Object[initial + 1];
        this.m_arrayLeftChildren = new int[initial + 1];
        this.m_arrayRightSibling = new int[initial + 1];

        //数组从1开始, 0为null, 避免添加节点的麻烦
        this.m_arrayKey[1] = key;
        // The root starts with no child and no sibling. m_nNextIndex starts at 2, so the first
        // addChild lands right after the root.
        this.m_arrayLeftChildren[1] = 0;
        this.m_arrayRightSibling[1] = 0;
    }

    /**
     * 添加节点(数组结尾)
     * @param parentKey 上级节点
     * @param key key值
     */
    public synchronized void addChild(Object parentKey, Object key) {
        // The parent is found by depth-first search from the root, and an unknown parent throws
        // instead of creating an orphan. Both keys must be non-null because each reaches an equals
        // call.
        int upIdx = this.findIndex(parentKey, 1);
        if (upIdx == 0) {
            throw new IllegalArgumentException("Parent key " + parentKey + " not found when adding child " + key + ".");
        }

        // 已经是该上级的子女, 则返回
        if (parentKey.equals(this.getParent(key))) {
            // Only a repeat under this same parent is skipped. A key already under another parent
            // is appended again as a second node, and later lookups see whichever copy the
            // depth-first search reaches first.
            return;
        }

        //没有多余空间了,则扩容
        if (this.m_nNextIndex >= this.m_arrayKey.length) {
            //扩大的size
            int inc = 100;

            // Growth adds 100 slots to all three arrays together, since they are indexed in
            // parallel. Copying starts at index 1 because slot 0 stays empty. Example: length 11
            // becomes 111 when m_nNextIndex reaches 11.
            Object[] parentKeys = new Object[this.m_arrayKey.length + inc];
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
        // The node takes the first free slot after its parent already exists, so every node's
        // index is larger than its parent's. removeNode depends on this ordering.
        this.m_arrayRightSibling[this.m_nNextIndex] = 0;

        //如果上级节点, 还没有左子女,则作为最左孩子
        if (this.m_arrayLeftChildren[upIdx] == 0) {
            this.m_arrayLeftChildren[upIdx] = this.m_nNextIndex;
        }
        //否则, 接在最右一个子女后面, 作为它的右兄弟
        else {
            // Walking to the tail of the sibling chain keeps children in insertion order, so
            // getChild and getChildren report them in the order they were added. The cost grows
            // with the number of existing siblings.
            int rightSiblingIndex = this.m_arrayLeftChildren[upIdx];
            while (this.m_arrayRightSibling[rightSiblingIndex] != 0) {
                rightSiblingIndex = this.m_arrayRightSibling[rightSiblingIndex];
            }
            this.m_arrayRightSibling[rightSiblingIndex] = this.m_nNextIndex;
        }

        /* ------------ 层级关系添加OK了 ------------ */
        /* ------------ 下一个空闲位置+1 ------------ */
        this.m_nNextIndex++;
    }
    /**
     * 删除树中的子节点
     * @param parentLong 父节点
     * @param childLong 子女
     * @return 父节点是否存在
     */
    public synchronized boolean delChild(Object parentLong, Object childLong) {
        // Returns false only when the parent is not in the tree. It still returns true when the
        // child is not under that parent, in which case nothing is removed.
        int upIdx = this.findIndex(parentLong, 1);
        log.debug("删除上级" + parentLong + "的下级" + childLong);
        if (upIdx == 0) {
            return false;
        }

        // The child and its whole subtree are removed only if its current parent equals
        // parentLong, so naming the wrong parent is a no-op.
        if (parentLong.equals(this.getParent(childLong))) {
            this.removeNode(this.findIndex(childLong, 1));
        }
        return true;
    }

    /**
     * 删除节点及其所有下级节点
     * @param idx 节点在数组的位置
     */
    private synchronized void removeNode(int idx) {
        // Each call frees exactly one slot and compacts the arrays, so the index of every node
        // above idx drops by one.
        int childIdx = 0;
        //删除下级节点,直到删到叶子节点
        while ((childIdx = this.m_arrayLeftChildren[idx]) > 0) {
            // Each recursive call removes the current first child. Children have larger indexes
            // than their parent, so compaction never moves idx, and the loop re-reads the new
            // first child at the same idx until it is 0.
            this.removeNode(childIdx);
        }
        // Each node is reached either from its parent's left-child link, when it is the first
        // child, or from its previous sibling's right link. The matching branch splices it out by
        // passing on its own right sibling, which may be 0.
        int upIdx = this.findParentOfFirstChild(idx);
        if (upIdx > 0) {
            if (this.m_arrayRightSibling[idx] > 0) {
                this.m_arrayLeftChildren[upIdx] = this.m_arrayRightSibling[idx];
            }
            else {
                this.m_arrayLeftChildren[upIdx] = 0;
            }
        }
        else {
            int i = this.findPreviousSibling(idx);
            if (i > 0) {
                this.m_arrayRightSibling[i] = this.m_arrayRightSibling[idx];
            }
        }

        //所有引用, 比idx大的一律减1
        for (int i = 0; i < this.m_nNextIndex; i++) {
            // Example: removing slot 3 from nodes 1..6 turns links 4, 5 and 6 into 3, 4 and 5,
            // matching the slots that move down by one below.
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

        // After the decrement, m_nNextIndex points at a duplicate of the former last slot. It is
        // cleared because findPreviousSibling and findParentOfFirstChild scan to the full array
        // length and would otherwise find stale links.
        this.m_nNextIndex--;

        //最后一位清空
        this.m_arrayKey[this.m_nNextIndex] = 0;
        this.m_arrayLeftChildren[this.m_nNextIndex] = 0;
        this.m_arrayRightSibling[this.m_nNextIndex] = 0;
    }

    /**
     * 返回父节点key
     * @param key 子女
     * @return 父节点, 找不到时返回-1
     */
    public Object getParent(Object key) {
        //如果是根节点
        if (key.equals(this.m_arrayKey[1])) {
            // The root and unknown keys both return a boxed Integer -1, so a key equal to that
            // value cannot be told apart from "no parent".
            return -1;
        }

        //先找到key在数组中的位置
        int idx = this.findIndex(key, 1);
        if (idx == 0) {
            return -1;
        }

        //向前找到最左的兄弟, 即父节点的第一个子女
        int i = this.findPreviousSibling(idx);
        // The parent links directly only to its first child, so the walk steps back through
        // previous siblings to reach it. Example: P has children A, B, C; getParent(C) moves C to
        // B to A, then finds P, whose left child is A.
        while (i != 0) {
            idx = i;
            i = this.findPreviousSibling(idx);
            if (idx == i) {
                //兄弟指向自己, 出现死循环
                log.error("LongTree getParent发现死循环" + idx);
                break;
            }
        }

        // The backward scan runs first because a parent's index is smaller than its children's.
        // The forward scan is the fallback.
        for (i = idx - 1; i >= 0; i--) {
            if (this.m_arrayLeftChildren[i] == idx) {
                return this.m_arrayKey[i];
            }
        }

        for (i = idx + 1; i < this.m_arrayLeftChildren.length; i++) {
            if (this.m_arrayLeftChildren[i] == idx) {
                return this.m_arrayKey[i];
            }
        }

        return -1;
    }

    /**
     * 查找以idx为第一个子女的父节点在数组中的位置
     * @param idx 子女位置
     * @return 父节点位置, 找不到时返回0
     */
    private int findParentOfFirstChild(int idx) {
        // Returns 0 when idx is not a first child; removeNode uses this to choose the
        // sibling-splice branch.
        for (int i = idx - 1; i >= 0; i--) {
            if (this.m_arrayLeftChildren[i] == idx) {
                return i;
            }
        }

        for (int i = idx + 1; i < this.m_arrayLeftChildren.length; i++) {
            if (this.m_arrayLeftChildren[i] == idx) {
                return i;
            }
        }

        return 0;
    }

    /**
     * 返回第childIdx个子女, 子女从0开始
     * @param parentLong 父节点
     * @param childIdx 子女序号
     * @return 第i个子女, 找不到时返回-1
     */
    public Object getChild(Object parentLong, int childIdx) //返回第i个子女
    {
        //查出parentLong在树中的位置
        int targetIdx = this.findIndex(parentLong, 1);
        if (targetIdx == 0) {
            return -1;
        }

        //判断是否还有子女
        int tmpIdx = this.m_arrayLeftChildren[targetIdx];
        if (tmpIdx == -1) {
            return -1;
        }

        // Takes childIdx steps along the sibling chain. Example: with children A, B, C, childIdx 2
        // goes A to B to C and returns C. childIdx 3 hits link 0 on its third step and returns -1.
        for (int i = childIdx; i > 0; i--) {
            tmpIdx = this.m_arrayRightSibling[tmpIdx];
            if (tmpIdx == 0) {
                return -1;
            }
        }

        return this.m_arrayKey[tmpIdx];
    }

    /**
     * 返回直接子女的数量
     * @param key 父节点
     * @return 子女数量
     */
    public int getChildCount(Object key) {
        int count = 0;

        int targetIdx = this.findIndex(key, 1);

        // An unknown key returns 0, the same result as a node with no children.
        if (targetIdx == 0) {
            return count;
        }

        //定位第一个子女
        int tmpIdx = this.m_arrayLeftChildren[targetIdx];
        while (tmpIdx != 0) {
            count++;
            int tmp = tmpIdx;
            tmpIdx = this.m_arrayRightSibling[tmpIdx];
            // This guard catches only a sibling linking to itself, not longer cycles.
            if (tmp == tmpIdx) {
                //兄弟指向自己, 出现死循环
                log.error("LongTree getChildCount发现死循环" + tmpIdx);
                break;
            }
        }

        return count;
    }
    /**
     * 返回直接子女
     * @param key 父节点
     * @return 子女数组
     */
    public Object[] getChildren(Object key) {
        //找出子女的数量
        int size = this.getChildCount(key);

        //如果没有子女,立刻返回
        if (size == 0) {
            return new Object[0];
        }

        Object[] longs = new Object[size];
        int idx = 0;

        //先找到key在数组中的位置
        int target = this.findIndex(key, 1);

        // A second depth-first search locates the parent again. The count from getChildCount has
        // already sized the result to exactly this chain's length.
        int tmpIdx = this.m_arrayLeftChildren[target];
        while (tmpIdx != 0) {
            longs[idx++] = this.m_arrayKey[tmpIdx];
            int tmp = tmpIdx;
            tmpIdx = this.m_arrayRightSibling[tmpIdx];

            if (tmp == tmpIdx) {
                //兄弟指向自己, 出现死循环
                log.error("LongTree getChildren发现死循环" + tmpIdx);
                break;
            }
        }

        return longs;
    }

    /**
     * 返回子女在父节点的子女列表中的位置, 从0开始
     * @param parentLong 父节点
     * @param childLong 子女
     * @return 索引位置, 找不到时返回-1
     */
    public int getIndexOfChild(Object parentLong, Object childLong) {
        int targetIdx = this.findIndex(parentLong, 1);

        int idx = 0;

        int tmpIdx = this.m_arrayLeftChildren[new Long(targetIdx).intValue()];
        if (tmpIdx == 0) {
            return -1;
        }

        // Objects.equals allows a null childLong here. The result is the zero-based position along
        // the sibling chain, or -1 when the chain ends without a match.
        while (!Objects.equals(this.m_arrayKey[tmpIdx], childLong)) {
            idx++;
            int tmp = tmpIdx;
            tmpIdx = this.m_arrayRightSibling[tmpIdx];

            if (tmpIdx == 0) {
                return -1;
            }

            if (tmp == tmpIdx) {
                //兄弟指向自己, 出现死循环
                log.error("LongTree getIndexOfChild发现死循环" + tmpIdx);
                break;
            }
        }

        return idx;
    }

    /**
     * 计算深度
     *
     * @param childLong 子女
     * @return 深度
     */
    public int getDepth(Object childLong) {
        int[] number = new int[1];
        number[0] = 0;

        // A one-element array serves as a counter shared across the recursion. The root has depth
        // 0, its children 1, and their children 2.
        int idx = this.findIndexWithDepth(childLong, 1, number);
        //如果没有找到返回-1
        return idx == 0 ? -1 : number[0];
    }

    /**
     * 返回全部子女(包括子节点的子节点)
     * @param parentLong parentLong
     * @return 递归子女
     */
    public Object[] getRecursiveChildren(Object parentLong) {
        //先找到key在数组中的位置
        int targetIdx = this.findIndex(parentLong, 1);

        // The buffer is sized to the total node count, which bounds any number of descendants. It
        // is trimmed to the filled length at the end, and keys come out in pre-order.
        Object[] longs = new Object[this.m_nNextIndex - 1];

        //已填充的数量
        int size = 0;
        int tmpIdx = this.m_arrayLeftChildren[targetIdx];
        while (tmpIdx != 0) {
            // fillKeys returns the updated fill count, which is threaded through every call.
            size = this.fillKeys(tmpIdx, longs, size);
            int tmp = tmpIdx;
            tmpIdx = this.m_arrayRightSibling[tmpIdx];

            if (tmp == tmpIdx) {
                //兄弟指向自己, 出现死循环
                log.error("LongTree getRecursiveChildren死循环" + tmpIdx);
                break;
            }
        }

        Object[] result = new Object[size];
        for (int i = 0; i < size; i++) {
            result[i] = longs[i];
        }

        return result;
    }

    /**
     * 是否叶子节点
     * @param childLong 子女
     * @return 是否叶子节点, 找不到时返回false
     */
    public boolean isLeaf(Object childLong) {
        int targetIdx = this.findIndex(childLong, 1);
        if (targetIdx == 0) {
            return false;
        }
        // Only an existing node with no left child is a leaf.
        return this.m_arrayLeftChildren[targetIdx] == 0;
    }

    /**
     * 返回全部的key, 包括根节点
     * @return 全部的key
     */
    public Object[] keys() {
        // Keys come out in slot order, which is insertion order with removed nodes closed up, not
        // tree order.
        Object[] longs = new Object[this.m_nNextIndex - 1];
        for (int i = 0; i < longs.length; i++) {
            //从下标1(根节点)开始
            longs[i] = this.m_arrayKey[i + 1];
        }
        return longs;
    }

    /**
     * 返回全部子女, 不包括根节点
     * @return Object[]
     */
    public Object[] getAllChild() {
        // Copying starts at slot 2, skipping the root, so the length is m_nNextIndex - 2.
        Object[] longs = new Object[this.m_nNextIndex - 2];

        for (int i = 0; i < longs.length; i++) {
            //从第3位往后Cpy
            longs[i] = this.m_arrayKey[i + 2];
        }
        return longs;
    }

    /**
     * 返回深度<=maxDepth的子女。
     * @param maxDepth 最大深度. 深度从1开始计算 <=0时将返回全部子女
     * @param depth 子女深度, 可为null
     * @return 子女数组
     */
    public Object[] getChild(int maxDepth, int[][] depth) {
        // In this branch every node's depth comes from a full depth-first search, so the cost is
        // quadratic in the node count. Example: maxDepth 1 returns only the root's direct
        // children, and depth[0] becomes an array of 1s.
        if (maxDepth > 0) {
            //子女总数
            int len = this.m_nNextIndex - 2;
            List<Object> result = new ArrayList<Object>(len);
            LongList level = (depth == null || depth.length <= 0) ? null : new LongList(len);

            for (int i = 0; i < len; i++) {
                Object key = this.m_arrayKey[i + 2];
                int key_depth = this.getDepth(key);
                if (key_depth <= maxDepth) {
                    result.add(key);
                    if (level != null) {
                        level.add(key_depth);
                    }
                }
            }

            if (level != null) {
                // depth[0] is filled only when maxDepth > 0. It runs parallel to the result, entry
                // for entry, in slot order.
                depth[0] = level.toIntArray();
            }
            return result.toArray();
        }

        return this.getAllChild();
    }

    /**
     * 是否包括在树中(不含根节点)
     * @param key key
     * @return 真假
     */
    public boolean contains(Object key) {
        // The scan skips slot 1, so the root key alone reports false. key must be non-null.
        for (int i = 0; i < (this.m_nNextIndex - 2); i++) {
            if (key.equals(this.m_arrayKey[i + 2])) {
                return true;
            }
        }

        return false;
    }

    /**
     * 总共有多少子女
     * @return 总共有多少子女
     */
    public int getTotalChildren() {
        return this.m_nNextIndex - 2;
    }

    /**
     * 递归找子女的位置
     * @param key 子女
     * @param nIndex 从那点开始向下去找
     * @return 子女索引, 找不到时返回0
     */
    private int findIndex(Object key, int nIndex) {
        //如果这层已经找不到了 返回0
        if (nIndex == 0) {
            // Index 0 is the "no node" link, so reaching it ends this branch of the search.
            return 0;
        }

        //找到返回匹配的节点索引
        if (key.equals(this.m_arrayKey[nIndex])) {
            return nIndex;
        }

        //遍历自己的子女
        int targetIdx = this.m_arrayLeftChildren[nIndex];

        // The search is pre-order: the node itself first, then each child's whole subtree before
        // the next sibling. The first match wins.
        while (targetIdx != 0) {
            //在子女下递归查找
            int tmp = this.findIndex(key, targetIdx);
            if (tmp != 0) {
                return tmp;
            }
            else {
                //移到右兄弟
                int tmp2 = targetIdx;
                targetIdx = this.m_arrayRightSibling[targetIdx];
                if (targetIdx == tmp2) {
                    //兄弟指向自己, 出现死循环
                    log.error("LongTree findKey 节点" + key + "开始位置" + nIndex + "死循环！" + tmp2);
                    // A self-linked sibling is reported as not found.
                    return 0;
                }
            }
        }

        return 0;
    }

    /**
     * 递归找子女的位置, 同时计算深度
     * @param key 子女
     * @param nIndex 从那点开始向下去找
     * @param depth 深度, 必须有一个数组
     * @return 子女索引, 找不到时返回0
     */
    private int findIndexWithDepth(Object key, int nIndex, int[] depth) {
        //如果找不到返回0
        if (nIndex == 0) {
            return 0;
        }

        //找到返回匹配的节点索引
        if (key.equals(this.m_arrayKey[nIndex])) {
            return nIndex;
        }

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
     * 把第idx个节点及其全部下级的key填充到longs数组中
     * @param idx 节点位置
     * @param longs 填充的数组
     * @param size 已填充的数量
     * @return 填充后的数量
     */
    private int fillKeys(int idx, Object[] longs, int size) {
        //存入第idx个节点的key
        longs[size++] = this.m_arrayKey[idx];

        //递归填充自己的子女
        int tmpIdx = this.m_arrayLeftChildren[idx];
        // Keys are written in pre-order. The caller must supply an array large enough for the
        // whole subtree.
        while (tmpIdx != 0) {
            size = this.fillKeys(tmpIdx, longs, size);
            int tmp = tmpIdx;
            tmpIdx = this.m_arrayRightSibling[tmpIdx];

            if (tmp == tmpIdx) {
                //兄弟指向自己, 出现死循环
                log.error("LongTree fillDepthKeys死循环" + tmpIdx);
                break;
            }
        }

        return size;
    }

    /**
     * 查找一个节点在数组中的位置, 该节点的上一个节点
     * @param idx idx
     * @return int
     */
    private int findPreviousSibling(int idx) {
        //先查前面的
        for (int i = idx - 1; i >= 0; i--) {
            // Earlier siblings were appended first and usually have lower indexes, so the backward
            // scan runs first. Returns 0 for a first child.
            if (this.m_arrayRightSibling[i] == idx) {
                return i;
            }
        }

        //后面的
        for (int i = idx + 1; i < this.m_arrayRightSibling.length; i++) {
            if (this.m_arrayRightSibling[i] == idx) {
                return i;
            }
        }

        return 0;
    }

    /**
     * 所有节点数量
     * @return 所有节点数量
     */
    public int size() {
        // The count includes the root.
        return this.m_nNextIndex - 1;
    }

    /**
     * 从object继承
     * @return 友好的字符串
     */
    @Override
    public String toString() {
        // Output shows the hex hashCode, the root key and the node count including the root.
        StringBuffer result = new StringBuffer();
        result.append(StringUtils.getSimpleName(this)).append('@').append(Integer.toHexString(this.hashCode())).append(
                " 根=").append(this.m_arrayKey[1]).append(" 大小=").append(this.m_nNextIndex - 1);
        return result.toString();
    }
}
