package com.lornelor.model.rbac;

import com.lornelor.b2c.util.ObjectTree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 可持久化树型数据基类
 * @param <T> 具体数据类实现
 */
public abstract class BaseTreeData<T extends BaseTreeData<?>> extends BaseData<T> implements Serializable {
   public static final long serialVersionUID = 1L;
   /**
    * Child id list, loaded lazily. Null means it is reloaded on the next getDowns call, and
    * addDown sets it back to null.
    */
   protected List<Object> m_downIds;// 下级ID列表
   private ObjectTree m_downTree;

   /**
    * 添加下级数据
    *
    * @param key 数据索引
    * @return null - 数据已存在，无法添加;<br/>
    * 非null - 数据对象(可能无效)
    */
   protected abstract T addDownToDB(String key);

   /**
    * 获得下级数据ID列表
    *
    * @param objectId 数据ID
    * @return 下级数据ID列表
    */
   protected abstract List<Object> getDownIdFromDB(Object objectId);

   /**
    * 获得索引key
    *
    * @return 索引key
    */
   public abstract String getKey();

   /**
    * 获得上级数据Id
    *
    * @return 上级数据Id
    */
   protected abstract Object getUpId();

   public BaseTreeData(String providerName) {
      super(providerName);
   }

   /**
    * 添加下级数据
    *
    * @param key 数据索引
    * @return null - 数据已存在，无法添加;<br/>
    * 非null - 数据对象
    */
   public T addDown(String key) {
      final T objDown;
      if ((objDown = this.addDownToDB(key)) != null) {
         // Starts at the new child's parent and clears the cached child list and tree of every
         // ancestor, until getUp returns null.
         T up = (T) objDown.getUp();
         while (up != null) {
            synchronized (up) {// 所有上级的下级列表都清空
               up.m_downIds = null;
               ((BaseTreeData<?>) up).m_downTree = null;
            }
            up = (T) up.getUp();
         }
      }
      return objDown;
   }

   /**
    * 获得下级数据
    *
    * @return 数据对象列表（可能无效）
    */
   public List<T> getDowns() {
      synchronized (this) {
         if (this.m_downIds == null) {
            this.m_downIds = this.getDownIdFromDB(this.getObjectId());
         }
      }
      final List<T> results = new ArrayList<T>(this.m_downIds.size());
      for (final Object id : this.m_downIds) {
         // Each id goes through get(), so cached objects are reused. An entry is null when its id
         // cannot be loaded.
         results.add(this.get(id));
      }
      return results;
   }

   /**
    * 获得后代列表
    *
    * @return 数据对象列表（可能无效）
    */
   public List<T> getDowns(int level) {
      synchronized (this) {
         if (this.m_downIds == null) {
            this.m_downIds = this.getDownIdFromDB(this.getObjectId());
         }
         // The descendant tree is built once per object and kept until addDown clears it.
         if (this.m_downTree == null) {
            this.m_downTree = this.loadDownTree();
         }
      }
      final Object[] downIds = this.m_downTree.getChild(level, null);
      final List<T> results = new ArrayList<T>(downIds.length);
      for (final Object id : downIds) {
         results.add(this.get(id));
      }
      return results;
   }

   /**
    * 获得上级数据
    *
    * @return 数据对象(可能无效)
    */
   public T getUp() {
      return this.get(this.getUpId());
   }

   /**
    * Depth-first: records the edge, then queries the data source for that child's own children and
    * recurses. This costs one query per node, and the recursion depth equals the tree depth.
    */
   private void addDownTree(ObjectTree tree, Object upId, Object downId) {
      tree.addChild(upId, downId);
      final List<Object> downIds = this.getDownIdFromDB(downId);
      for (final Object id : downIds) {
         this.addDownTree(tree, downId, id);
      }
   }

   private ObjectTree loadDownTree() {
      final Object rootId = this.getObjectId();
      // The second argument is the direct child count plus 20, e.g. 3 children gives 23.
      final ObjectTree tree = new ObjectTree(rootId, this.m_downIds.size() + 20);
      for (final Object obDownID : this.m_downIds) {
         this.addDownTree(tree, rootId, obDownID);
      }
      return tree;
   }

   @Override
   public String toString() {
      final StringBuffer sbufData = new StringBuffer();
      sbufData.append(super.toString()).append(" upId=").append(this.getUpId()).append(" downIds=")
            .append(this.m_downIds);
      return sbufData.toString();
   }
}
