package com.lornelor.model.cache;

/**
 * 缓存对象基类。<br>
 */
public abstract class Cache {

    /**
     * 从缓存中取对象
     *
     * @param key 缓存中对象的键名
     * @return 缓存对象
     */
    public abstract Object get(Object key);

    /**
     * 判断是否存在指定键名的缓存。
     *
     * @param key 缓存对象键名
     * @return true 存在,否则不存在
     */
    public abstract boolean isKeyInCache(Object key);

    /**
     * 判断是否存在指定值的缓存。
     *
     * @param value 缓存对象的值
     * @return true 存在,否则不存在
     */
    public abstract boolean isValueInCache(Object value);

    /**
     * 把对象放入缓存中。
     *
     * @param key   缓存对象键名
     * @param value 缓存对象的值
     */
    public abstract void put(Object key, Object value);

    /**
     * 删除指定键名的对象。
     *
     * @param key 缓存对象键名
     * @return true:成功;false:失败;
     */
    public abstract boolean remove(Object key);

    /**
     * 删除指定值的对象。
     *
     * @param value 缓存对象的值
     * @return true:成功;false:失败;
     */
    public abstract boolean removeValue(Object value);

}
