/*
 * Persisted data objects share this base: subclasses supply storage access, an id, a load flag and
 * string properties, and it supplies cached lookup by id. The constructor normalises the provider
 * name and uses it to pick a cache. get reads through that cache and falls back to getFromDB.
 * toString combines provider, id and load state for log output.
 */
package com.lornelor.model.rbac;

import com.lornelor.model.cache.Cache;
import com.lornelor.model.cache.CacheFactory;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 可持久化数据基类
 *
 * @param <T> 具体数据类实现
 */
public abstract class BaseData<T> implements Serializable {
   private static Logger log = LoggerFactory.getLogger(BaseData.class);
   public static final long serialVersionUID = 1L;

   private String m_providerName;
   /**
    * Marked transient, so a deserialized instance has a null cache and get then reads straight
    * from getFromDB.
    */
   private transient Cache m_cache;

   /**
    * 删除数据
    *
    * @return true - 删除成功<br/>
    * false - 删除失败
    */
   public abstract boolean delete();

   /**
    * 数据是否已加载，加载过的数据id不能发生变化，否则更新时无法定位
    *
    * @return true - 数据已加载<br/>
    * false - 数据未加载或无效
    */
   public abstract boolean isLoad();

   /**
    * 获得数据id
    *
    * @return 数据id
    */
   public abstract Object getObjectId();

   /**
    * 保存数据
    *
    * @return true - 保存成功<br/>
    * false - 保存失败
    */
   public abstract boolean save();

   /**
    * 从数据源中查找数据
    *
    * @param objectId 数据id
    * @return null - 无法根据id加载数据<br/>
    * 非null - 数据对象(可能无效)
    */
   protected abstract T getFromDB(Object objectId);

   /**
    * 获得指定属性值
    *
    * @param name 属性名
    * @return null - 不存在指定属性<br/>
    * 非null - 属性值
    */
   protected abstract String getPropString(String name);

   /**
    * 设置指定属性值
    *
    * @param name 属性名
    * @param val  属性值
    */
   protected abstract void setPropString(String name, String val);

   protected BaseData(String providerName) {
      // A null, empty or all-space name becomes "defaultProvider"; any other name is stored
      // trimmed, so " shop " becomes "shop".
      this.m_providerName = (providerName == null || ((providerName = providerName.trim())
            .length() == 0)) ? "defaultProvider" : providerName;

      // The key is the provider plus the simple class name, for example "defaultProvider" + "Role"
      // gives "defaultProviderRole". Instances with the same provider and class share one cache.
      String cacheKey = this.m_providerName + this.getClass().getSimpleName();
      this.m_cache = CacheFactory.getCache(cacheKey);
      // A missing cache is only logged; get then works without caching.
      if (this.m_cache == null) {
         log.info("{}初始化时无法获取名称为：{} 的缓存对象", this, cacheKey);
      }
   }

   protected final String getProviderName() {
      return this.m_providerName;
   }

   public T get(Object objectId) {
      if (this.m_cache != null) {
         T ret = (T) this.m_cache.get(objectId);
         // Only non-null results are cached, so an id with no data hits getFromDB on every call.
         if (ret == null) {
            if ((ret = this.getFromDB(objectId)) != null) {
               this.m_cache.put(objectId, ret);
            }
         }
         return ret;
      } else {
         return this.getFromDB(objectId);
      }
   }

   @Override
   public String toString() {
      final StringBuffer sbufData = new StringBuffer();
      sbufData.append(this.getClass().getSimpleName()).append('@').append(Integer.toHexString(this.hashCode())).append(
            " ProviderName=").append(this.getProviderName()).append(" ID=").append(this.getObjectId())
            .append(this.isLoad() ? " load" : " unload");
      return sbufData.toString();
   }
}
