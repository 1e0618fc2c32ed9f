package com.lornelor.model.data;

import com.lornelor.model.BaseObject;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;
import com.lornelor.model.MgrProvider;
import com.lornelor.model.ModelException;
import com.lornelor.model.StageOperator;
import com.lornelor.model.StatResult;
import com.lornelor.model.user.User;
import com.lornelor.util.XMLProperties;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Data管理类的代理类。
 *
 */
public class DataMgrProxy implements DataMgr
{
    /**
     * Every method returns a fixed value or does nothing: objects, arrays and results are null,
     * booleans false, counts 0 or -1. Only setOperatorUserId and stat throw. This field is never
     * assigned, so getErrorMessage always returns null.
     */
    private String strErrorMessage = null;

    //----------------------------------------------------------------------------------------------------------
    /**
     * 获取类的配置参数。
     *
     * @return XMLProperties的属性
     */
    public final XMLProperties getConfig(){
        return getConfig("def");
    }

    /**
     * 获取类的配置参数。
     *
     * @return XMLProperties的属性
     */
    public XMLProperties getConfig(String strConfigName){
        // A new empty XMLProperties on every call, so values set on it are not kept. getConfig()
        // reaches here with the name def.
        return new XMLProperties();
    }

    /**
     * 返回类错误的原因。
     *
     * @return 错误原因
     */
    public final String getErrorMessage(){
        return strErrorMessage;
    }

    /**
     * 新产生一个Data对象，但并不insert到数据库中
     *
     * @return PoData对象
     */
    public Data newObject(){
        // Returns null, as do all create overloads, so no Data object ever comes from this
        // manager.
        return null;
    }

    /**
     * 创建一个Data对象。
     * 
     * @param strName 产品名1
     * @return PoData对象
     */
    public final Data create(String strName){
        return null;
    }

    /**
     * 创建一个Data对象。
     * 
     * @param strName 产品名1
     * @param mapProp 属性值
     * @return PoData对象
     */
    public final Data create(String strName, Map<String, Object> mapProp){
        return null;
    }

    /**
     * 创建一个Data对象。
     * 
     * @param lUserID 用户ID编号
     * @param strName 产品名1
     * @return PoData对象
     */
    public final Data create(long lUserID, String strName){
        return null;
    }

    /**
     * 创建一个Data对象。
     * 
     * @param lCatalogID 目录ID
     * @param lUserID 用户ID编号
     * @param strName 产品名1
     * @return PoData对象
     */
    public final Data create(long lUserID, long lCatalogID, String strName){
        return null;
    }

    /**
     * 创建一个Data对象。
     * 
     * @param lUserID 用户ID编号
     * @param strName1 产品名1
     * @param fPrice 产品价格
     * @param strUnit 单位
     * @param lActiveBeg 促销开始时间
     * @param lActiveEnd 促销结束时间
     * @param nStatus 保密和释出状态
     * @return PoData对象
     */
    public final Data create(long lUserID, String strName1, float fPrice, String strUnit,
                                                         long lActiveBeg, long lActiveEnd, int nStatus){
        return null;
    }

    /**
     * 创建一个Data对象。
     *
     * @param lUserID 用户ID编号
     * @param strName 产品名称数组：0：　普通名称，1：　别名，3：　中文拼音，4：　英文名称, 5：　关键字, 6—9：　其它
     * @param strNote 备注数组：0：　普通备注，1：　网址
     * @param fWeight    产品重量
     * @param fLength    产品长
     * @param fWidth    产品宽
     * @param fHigh    产品高
     * @param price 产品价格
     * @param strUnit 单位
     * @param lActiveBeg 促销开始时间
     * @param lActiveEnd 促销结束时间
     * @param nStatus 保密和释出状态
     * @return PoData对象
     */
    public final Data create(long lUserID, String[]strName, String[]strNote,
                                                         float fWeight, float fLength, float fWidth, float fHigh,
                                                         float price, String strUnit, long lActiveBeg, long lActiveEnd,
                                                         int nStatus){
        return null;
    }

    /**
     * 创建一个Data对象。
     *
     * @param lUserID 用户ID编号
     * @param lCatalogID 目录ID
     * @param strName 产品名称数组：0：　普通名称，1：　别名，3：　中文拼音，4：　英文名称, 5：　关键字, 6—9：　其它
     * @param strNote 备注数组：0：　普通备注，1：　网址
     * @param fWeight    产品重量
     * @param fLength    产品长
     * @param fWidth    产品宽
     * @param fHigh    产品高
     * @param price 产品价格
     * @param strUnit 单位
     * @param lActiveBeg 促销开始时间
     * @param lActiveEnd 促销结束时间
     * @param nStatus 保密和释出状态
     * @return PoData对象
     */
    public final Data create(long lUserID, long lCatalogID, String[]strName, String[]strNote,
                                                         float fWeight, float fLength, float fWidth, float fHigh,
                                                         float price, String strUnit, long lActiveBeg, long lActiveEnd,
                                                         int nStatus){
        return null;
    }

    public BaseObject getBaseObject(Object objID){
        return null;
    }

    /**
     * 获取一个Data对象。
     *
     * @param lID 数据id
     * @return PoData对象
     */
    public final Data get(long lID){
        return null;
    }

    /**
     * 删除指定的Data对象。
     *
     * @param lID 数据的ID。
     * @return true: 成功。false: 失败
     */
    public final boolean delete(long lID){
        return false;
    }

    /**
     * 删除某用户的Data对象。
     *
     * @param lUserID 用户ID
     * @return true: 成功。false: 失败
     */
    public final boolean deleteByUser(long lUserID){
        return false;
    }

    /**
     * 数据表中的记录数。
     *
     * @return 数据的条数。
     */
    public final long getTotal(){
        // Returns -1 for the total, while getTotal(Object) returns 0. Callers that tell an unknown
        // count from an empty one see different answers from the two overloads.
        return -1;
    }

    /**
     * 数据表中的记录数。
     * 
     * @param lUserID 用户ID
     * @return 数据的条数。
     */
    public final long getTotal(long lUserID){
        return -1;
    }

    /**
     * 获得用户的所有产品id。
     *
     * @return 产品id的列表。
     */
    public final long[]productIDs(){
        // Returns null, not an empty array. The same holds for every productIDs and products
        // overload, so callers must check for null before reading a length.
        return null;
    }

    /**
     * 获得所有符合属性条件的产品id。
     *
     * @param objPropCondition 属性条件。
     * @return 产品id的列表。
     */
    public final long[]productIDs(FindProperty objPropCondition){
        return null;
    }

    /**
     * 获得拥有者的产品。
     *
     * @param lUserID 用户ID
     * @return 产品id的列表。
     */
    public final long[]productIDs(long lUserID){
        return null;
    }

    /**
     * 获得某个目录下的产品。
     *
     * @param lUserID 用户ID
     * @param lCatalogID 目录的id。
     * @return 产品id的列表。
     */
    public final long[]productIDs(long lUserID, long lCatalogID){
        return null;
    }

    /**
     * 获得某个目录下满足条件的产品。
     *
     * @param lCatalogID 目录的id。
     * @param strCondition 查找条件。"^"：开头，"$"：结尾。缺省是：中间处理。
     * @return 产品id的列表。
     */
    public final long[]productIDs(long lCatalogID, String strCondition){
        return null;
    }

    /**
     * 获得满足条件的产品。
     *
     * @param lUserID 用户ID
     * @param lUpCatalog 上一级目录的id。
     *                   如果此项为-1，则表示为ModelData.QUERY_NOT，
     *                   如果此项为0，则表示为ModelData.QUERY_ALL，其它有效值为=比较。
     * @param strDownCatalog 下级目录的名称。
     *                 如果此项为-1，则表示为ModelData.QUERY_NOT，
     *                 如果此项为0，则表示为ModelData.QUERY_ALL，其它有效值为like比较。
     * @param nDownCatalog 搜索下级目录的深度。搜索子目录的层数。无效和缺省值为0
     * @param lCreateFrom 查找创建时间从(包括)，默认为任意值。
     * @param lCreateTo 查找创建时间到(包括)，默认为任意值。
     * @param lModifyFrom 查找修改时间从(包括)，默认为任意值。
     * @param lModifyTo 查找修改时间到(包括)，默认为任意值。
     * @param strName1 查找产品名称1。"^"：开头，"$"：结尾。缺省是：中间处理。不为null时为where not(name like '%%')。
     * @param nName1 名称的查找匹配度，见
     *  @see Data.FindType
     * @param strName2 查找产品名称2。"^"：开头，"$"：结尾。缺省是：中间处理。不为null时为where not(like '%%')。
     * @param nName2 名称的查找匹配度，见
     *  @see Data.FindType
     * @param strNote1 查找产品备注1。"^"：开头，"$"：结尾。缺省是：中间处理。不为null时为where not(key like '%%')。
     * @param nNote1 备注的查找匹配度，见
     *  @see. Data.FindType
     * @param strNote2 查找产品备注2。"^"：开头，"$"：结尾。缺省是：中间处理。不为null时为where not(key like '%%')。
     * @param nNote2 备注的查找匹配度，见
     *  @see Data.FindType
     * @param strNote3 所有备注。缺省是：中间处理。不为null时为where not(key like '%%')。
     * @param nNote3 备注的查找匹配度，见
     *  @see. Data.FindType
     * @param fWeightFrom 查找产品重量从，默认为任意值。
     * @param fWeightTo 查找产品重量到，默认为任意值。
     * @param fLengthFrom 查找产品长从，默认为任意值。
     * @param fLengthTo 查找产品长到，默认为任意值。
     * @param fWidthFrom 查找产品宽从，默认为任意值。
     * @param fWidthTo 查找产品宽到，默认为任意值。
     * @param fHigFromh 查找产品高从，默认为任意值。
     * @param fHigToh 查找产品高到，默认为任意值。
     * @param fPriceFrom 查找产品价格从，默认为任意值。
     * @param fPriceTo 查找产品价格到，默认为任意值。
     * @param strUnit 查找产品单位。"^"：开头，"$"：结尾。缺省是：中间处理。不为null时为where not(unit like '%%')。
     * @param nUnit 单位的查找匹配度，见
     *  @see. Data.FindType
     * @param lActiveBegFrom 查找促销开始时间从(包括)，默认为任意值。
     * @param lActiveBegTo 查找促销开始时间到(包括)，默认为任意值。
     * @param lActiveEndFrom 查找促销结束时间从(包括)，默认为任意值。
     * @param lActiveEndTo 查找促销结束时间到(包括)，默认为任意值。
     * @param nStatus 查找保密和状态，默认为任意值。
     * @param propCondition 扩展属性的条件。
     * @param nFindType  扩展属性的查找方式，见
     *  @see. Data.FindType
     * @return 符合条件的产品id的列表。
     */
    public final long[]productIDs(long[]lUserID, long lUpCatalog, String strDownCatalog, int nDownCatalog,
                                  long lCreateFrom, long lCreateTo, long lModifyFrom, long lModifyTo,
                                  String strName1, int nName1, String strName2, int nName2, String strNote1, int nNote1,
                                  String strNote2, int nNote2, String strNote3, int nNote3,
                                  float fWeightFrom, float fWeightTo, float fLengthFrom, float fLengthTo,
                                  float fWidthFrom, float fWidthTo, float fHigFromh, float fHigToh,
                                  float fPriceFrom, float fPriceTo, String strUnit, int nUnit,
                                  long lActiveBegFrom, long lActiveBegTo, long lActiveEndFrom, long lActiveEndTo,
                                  int nStatus, LinkedList<FindProperty>propCondition, int nFindType){
        // All filters are ignored; the result is null whatever is passed.
        return null;
    }

    /* **********************************************************************
     * 以下为用于商品挂接的api
     *
     * *********************************************************************/
    /**
     * 获得用户的所有产品。此函数会影响dataID的取用，需要两个执行的东西分开执行。
     *
     * @return 产品的列表。
     */
    public final Data[]products(){
        return null;
    }

    /**
     * 获得所有符合属性条件的产品。此函数会影响dataID的取用，需要两个执行的东西分开执行。
     *
     * @param objPropCondition 属性条件。
     * @return 产品的列表。
     */
    public final Data[]products(FindProperty objPropCondition){
        return null;
    }

    /**
     * 获得用户的所有产品。此函数会影响dataID的取用，需要两个执行的东西分开执行。
     *
     * @param strSortBy 排序的字段的名称。
     *                    可以是预定义的字段值，也可以为表中的字段名称。
     *                    此情况下为"name", "note".
     *                    如果用户未限定作为排序字段，则其web在自己的表中找此字段，
     *                    如果找到，则为用户的属性值排序字段名称。
     *                    例："*_price". 特别提示：不要在这里输入特俗字符防止sql skill。
     * @param bSortDESC 是否为降序。true：降序，false：升序
     * @return 产品的列表。
     */
    public final Data[]products(String strSortBy, boolean bSortDESC){
        return null;
    }

    /**
     * 获得用户的所有产品。此函数会影响dataID的取用，需要两个执行的东西分开执行。
     *
     * @param lUserID 用户ID
     * @return 产品的列表。
     */
    public final Data[]products(long lUserID){
        return null;
    }

    /**
     * 获得某个目录下的产品。此函数会影响dataID的取用，需要两个执行的东西分开执行。
     *
     * @param lUserID 用户ID
     * @param lCatalogID 目录的id。
     * @return 产品的列表。
     */
    public final Data[]products(long lUserID, long lCatalogID){
        return null;
    }

    /**
     * 获得某个目录下满足条件的产品。此函数会影响dataID的取用，需要两个执行的东西分开执行。
     *
     * @param lCatalogID 目录的id。
     * @param strCondition 查找条件。"^"：开头，"$"：结尾。缺省是：中间处理。
     * @return 产品的列表。
     */
    public final Data[]products(long lCatalogID, String strCondition){
        return null;
    }

    /**
     * 获得用户的所有产品。此函数会影响dataID的取用，需要两个执行的东西分开执行。
     *
     * @param lUserID 用户ID
     * @param strSortBy 排序的字段的名称。
     *                    可以是预定义的字段值，也可以为表中的字段名称。
     *                    此情况下为"name", "note".
     *                    如果用户未限定作为排序字段，则其web在自己的表中找此字段，
     *                    如果找到，则为用户的属性值排序字段名称。
     *                    例："*_price". 特别提示：不要在这里输入特俗字符防止sql skill。
     * @param bSortDESC 是否为降序。true：降序，false：升序
     * @return 产品的列表。
     */
    public final Data[]products(long lUserID, String strSortBy, boolean bSortDESC){
        return null;
    }

    /**
     * 获得满足条件的产品。此函数会影响dataID的取用，需要两个执行的东西分开执行。
     *
     * @param lUserID 用户ID
     * @param lUpCatalog 上一级目录的id。
     *                   如果此项为-1，则表示为ModelData.QUERY_NOT，
     *                   如果此项为0，则表示为ModelData.QUERY_ALL，其它有效值为=比较。
     * @param strDownCatalog 下级目录的名称。
     *                 如果此项为-1，则表示为ModelData.QUERY_NOT，
     *                 如果此项为0，则表示为ModelData.QUERY_ALL，其它有效值为like比较。
     * @param nDownCatalog 搜索下级目录的深度。搜索子目录的层数。无效和缺省值为0
     * @param lCreateFrom 查找创建时间从(包括)，默认为任意值。
     * @param lCreateTo 查找创建时间到(包括)，默认为任意值。
     * @param lModifyFrom 查找修改时间从(包括)，默认为任意值。
     * @param lModifyTo 查找修改时间到(包括)，默认为任意值。
     * @param strName1 查找产品名称1。"^"：开头，"$"：结尾。缺省是：中间处理。不为null时为where not(name like '%%')。
     * @param nName1 名称的查找匹配度，见
     *  @see. Data.FindType
     * @param strName2 查找产品名称2。"^"：开头，"$"：结尾。缺省是：中间处理。不为null时为where not(like '%%')。
     * @param nName2 名称的查找匹配度，见
     *  @see Data.FindType
     * @param strNote1 查找产品备注1。"^"：开头，"$"：结尾。缺省是：中间处理。不为null时为where not(key like '%%')。
     * @param nNote1 备注的查找匹配度，见
     *  @see. Data.FindType
     * @param strNote2 查找产品备注2。"^"：开头，"$"：结尾。缺省是：中间处理。不为null时为where not(key like '%%')。
     * @param nNote2 备注的查找匹配度，见
     *  @see Data.FindType
     * @param strNote3 所有备注。缺省是：中间处理。不为null时为where not(key like '%%')。
     * @param nNote3 备注的查找匹配度，见
     *  @see. Data.FindType
     * @param fWeightFrom 查找产品重量从，默认为任意值。
     * @param fWeightTo 查找产品重量到，默认为任意值。
     * @param fLengthFrom 查找产品长从，默认为任意值。
     * @param fLengthTo 查找产品长到，默认为任意值。
     * @param fWidthFrom 查找产品宽从，默认为任意值。
     * @param fWidthTo 查找产品宽到，默认为任意值。
     * @param fHigFromh 查找产品高从，默认为任意值。
     * @param fHigToh 查找产品高到，默认为任意值。
     * @param fPriceFrom 查找产品价格从，默认为任意值。
     * @param fPriceTo 查找产品价格到，默认为任意值。
     * @param strUnit 查找产品单位。"^"：开头，"$"：结尾。缺省是：中间处理。不为null时为where not(unit like '%%')。
     * @param nUnit 单位的查找匹配度，见
     *  @see. Data.FindType
     * @param lActiveBegFrom 查找促销开始时间从(包括)，默认为任意值。
     * @param lActiveBegTo 查找促销开始时间到(包括)，默认为任意值。
     * @param lActiveEndFrom 查找促销结束时间从(包括)，默认为任意值。
     * @param lActiveEndTo 查找促销结束时间到(包括)，默认为任意值。
     * @param nStatus 查找保密和状态，默认为任意值。
     * @param propCondition 扩展属性的条件。
     * @param nRange 要查找的属性名称范围。
     * @param nStartPage 当前分页的起始页。
     * @param strSortBy 排序的字段的名称。
     *                    可以是预定义的字段值，也可以为表中的字段名称。
     *                    此情况下为"name", "note".
     *                    如果用户未限定作为排序字段，则其web在自己的表中找此字段，
     *                    如果找到，则为用户的属性值排序字段名称。
     *                    例："*_price". 特别提示：不要在这里输入特俗字符防止sql skill。
     * @param bSortDESC 是否为降序。true：降序，false：升序
     * @param result 结果数组。
     * @param nFindType 扩展属性的查询之间的关系，见
     *  @see. Data.FindType
     * @return 产品的列表。
     */
    public final Data[]products(long[]lUserID, long lUpCatalog, String strDownCatalog, int nDownCatalog,
                                long lCreateFrom, long lCreateTo, long lModifyFrom, long lModifyTo,
                                String strName1, int nName1, String strName2, int nName2, String strNote1, int nNote1,
                                String strNote2, int nNote2, String strNote3, int nNote3,
                                float fWeightFrom, float fWeightTo, float fLengthFrom, float fLengthTo,
                                float fWidthFrom, float fWidthTo, float fHigFromh, float fHigToh,
                                float fPriceFrom, float fPriceTo, String strUnit, int nUnit,
                                long lActiveBegFrom, long lActiveBegTo, long lActiveEndFrom, long lActiveEndTo,
                                int nStatus, LinkedList<FindProperty>propCondition, int nRange,
                                int nStartPage, String strSortBy, boolean bSortDESC, long[]result,
                                int nFindType){
        // The result array passed in is left untouched and null is returned.
        return null;
    }

    /**
     * 获得某个属性的属性值的类型。
     *
     * @param strPropName 属性的名字。
     * @return 属性值的类型，见
     *  @see Property.Type
     */
    public final String getPropIndexType(String strPropName){
        // No index type is known for any property, and setPropIndexType discards what it gets.
        return null;
    }

    /**
     * 设定某个属性的属性值的类型。
     *
     * @param strPropName 属性的名字。
     * @param strType 属性值的类型，见
     *  @see. Property.Type
     */
    public final void setPropIndexType(String strPropName, String strType){
    }

    public final String getProviderName(){
        return null;
    }

    public Data get(String strID){
        return null;
    }

    public Data create(String strName, Object objUserID, Map<String, Object> mapProp){
        return null;
    }

    public Data create(String strName, Object objUserID, Map<String, Object> mapProp, int nStatus){
        return null;
    }

    public Data create(String strName, Object objUserID, Object objCatalogID, Map<String, Object> mapProp){
        return null;
    }

    public Data create(String strName, Object objUserID, Object objCatalogID, Map<String, Object> mapProp, int nStatus){
        return null;
    }

    public Data get(Object objID){
        return null;
    }

    public Data next(){
        return null;
    }

    public Object nextID(){
        return null;
    }

    public boolean delete(List<Object>lstID){
        return false;
    }

    public boolean deleteByUser(Object objUserID){
        return false;
    }

    /**
     * The find overloads return null rather than an empty FindResult.
     */
    public FindResult<Data>find(Object objUserID, String strOrderBy, boolean bOrderASC, int nPageNum, int nPageSize){
        return null;
    }

    public FindResult<Data>find(FindProperty objPropCondition, String strOrderBy, boolean bOrderASC, int nPageNum, int nPageSize){
        return null;
    }

    public FindResult<Data>find(Object objUserID, Object objCreatorUserID, String strCondition, int nStatus, FindProperty propCondition, int nFindType, String strOrderBy, boolean bOrderASC, int nPageNum, int nPageSize){
        return null;
    }

    public long getTotal(Object objUserID){
        return 0;
    }

    /**
     * Always false, so a hasNext/next loop ends before its first call to next, which would return
     * null anyway.
     */
    public boolean hasNext(){
        return false;
    }

    public void close(){
    }

    public void resetCursor(){
    }

    public long find(Object objUserID, int nStatus, Object objCatalogID, FindProperty propCondition, int nFindType){
        // Returns a match count of 0 for any condition.
        return 0;
    }

    public final boolean setOrderBy(String strOrderBy){
        // Delegates with bDESC false, i.e. ascending; the result is always false.
        return setOrderBy(strOrderBy, false);
    }

    public boolean setOrderBy(String strOrderBy, boolean bDESC){
        return false;
    }

    public void setPage(int nPageNum, int nPageSize){
    }

    public void beginTransactions(){
    }

    public void commit(){
    }

    /**
     * Transaction number 0. beginTransactions, commit and rollback do nothing, so no work is
     * grouped or undone.
     */
    public int getTransactionID(){
        return 0;
    }

    public void rollback(){
    }

    public User getOperator(){
        // No operator user is ever returned.
        return null;
    }

    public void setOperatorUserId(Object userId){
        // Always throws ModelException with ERR_NOT_IMPL; the operator id is never stored.
        throw new ModelException(ModelException.ErrorCode.ERR_NOT_IMPL);
    }

    public Data create(Data objFrom, boolean bWithID) {
        return null;
    }

    /**
     * Returns null, so a for-each loop over this manager throws NullPointerException.
     */
    public Iterator<Data> iterator() {
        return null;
    }

    public void remove() {
    }

    public boolean delete(Object objectID) {
        return false;
    }

    /**
     * Returns null as if nothing matched.
     */
    public Data findOne(FindProperty propCondition) {
        return null;
    }

    /**
     * save and every delete overload return false, which callers read as failure.
     */
    public boolean save(Data object) {
        return false;
    }

    public MgrProvider getProvider() {
        // Returns null, so a chained call on the provider throws NullPointerException.
        return null;
    }

    public StatResult<Map<String, Object>> stat(StageOperator[] operators, String orderBy, boolean isOrderASC, int pageNum, int pageSize) {
        // Always throws ModelException with ERR_NOT_IMPL, whatever operators are passed.
        throw new ModelException(ModelException.ErrorCode.ERR_NOT_IMPL);
    }
}
