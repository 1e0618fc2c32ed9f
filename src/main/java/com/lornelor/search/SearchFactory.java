/*
 * Resolves a search provider name to a SearchProvider, building it once by reflection from the
 * database configuration node and caching it by name. The provider's entry names a class key, and
 * that key's entry names the Java class. Both configuration nodes are then handed to the class's
 * constructor.
 */
package com.lornelor.search;

import com.lornelor.model.util.Globals;
import com.lornelor.util.XMLProperties;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * 读取设置，得到符合要求的搜索引擎
 * @category 搜索引擎
 */
public class SearchFactory {
	private static Node s_databaseSetting = Globals.getDatabaseConfig();
	private static Map<String, SearchProvider> s_providerInstance = new Hashtable<String, SearchProvider>();

	/**
	 * 获取一个搜索引擎
	 * @param providerName 搜索引擎名字，为空时使用defaultProvider
	 * @return 搜索引擎
	 * @throws SearchException
	 */
	public final static SearchProvider getSearchProvider(String providerName) throws SearchException{
		// Null or blank names become "defaultProvider", and trimming first means " solr " and
		// "solr" share one cache entry.
		if(providerName==null||(providerName=providerName.trim()).length()==0)
			providerName = "defaultProvider";

		SearchProvider provider = s_providerInstance.get(providerName);

		if(provider==null){

			String searchProviderClass = XMLProperties.getText(s_databaseSetting, providerName+".searchProviderClass", false);
			if(searchProviderClass==null)
				throw new SearchException(providerName	+ "没有配置database." + providerName + ".dbProviderClass" ,
						SearchException.ErrorCode.ERR_CONFIG);

			// This is the second lookup: if the provider entry holds "x", the class name is read
			// from "searchProviderClass.x.className".
			String className = XMLProperties.getText(s_databaseSetting, "searchProviderClass." + searchProviderClass + ".className", false);
			if(className==null)
				throw new SearchException("没有配置database.searchProviderClass." + searchProviderClass + ".className" ,
						SearchException.ErrorCode.ERR_CONFIG);


			Node globalConfig = XMLProperties.getChildNode(s_databaseSetting, "searchProviderClass." + searchProviderClass);
			Node providerConfig = XMLProperties.getChildNode(s_databaseSetting, providerName);

			try{
				Class<?> providerClass = Class.forName(className.trim());
				if(!SearchProvider.class.isAssignableFrom(providerClass))
					throw new SearchException(providerClass.getName()	+ "没有实现SearchProvider接口" ,
							SearchException.ErrorCode.ERR_CONFIG);

				// The class needs a public constructor taking the class-level node, the provider
				// name and the provider node, in that order.
				Constructor<?> objConst = providerClass.getConstructor(new Class[]{Node.class, String.class, Node.class});
				provider = (SearchProvider)objConst.newInstance(new Object[]{globalConfig, providerName, providerConfig});
			}catch(Exception e){
				// Any failure inside the try, including the interface check above, is rewrapped
				// here as ERR_CONFIG.
				throw new SearchException(className+"创建失败：" + e, e, SearchException.ErrorCode.ERR_CONFIG);
			}

			// A provider is cached only after it is built, so a failed configuration is tried
			// again on the next call.
			s_providerInstance.put(providerName, provider);
		}

		return provider;
	}
}
