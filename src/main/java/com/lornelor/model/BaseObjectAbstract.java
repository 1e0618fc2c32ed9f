/*
 * Holds the state and behaviour shared by stored objects: an error message, the owning manager,
 * load and change flags, and a user manager for subclasses. Subclasses supply the full property
 * map through getProp. getAllProp reads that map and turns multi-valued entries into separate
 * Property records. getInputDocument reads the same map and turns each entry into search index
 * fields. copyBaseObject copies the common attributes between any two objects using only the
 * interface. The provider name is looked up through the manager, so it needs an object built with
 * a manager.
 */
package com.lornelor.model;

import com.lornelor.model.user.UserMgr;
import com.lornelor.search.InputDocument;
import com.lornelor.util.StringUtils;
import com.lornelor.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 对象说明
 * 
 */
public abstract class BaseObjectAbstract implements BaseObject, Serializable
{

	public static final long serialVersionUID = 1L;

	private String m_errorMessage;
	/**
	 * Set by the one-argument constructor and left null by the no-argument one; getProviderName
	 * reads through it.
	 */
	private BaseObjectMgrAbstract<?> m_mgr;
	/**
	 * 本对象是否完成了从持久化储介质里的加载。
	 */
	protected boolean m_isLoad;
	/**
	 * 最后加载时间
	 */
	protected long m_loadTime;
	
	protected boolean m_isChange;

	/**
	 * 用户操作管理器。
	 */
	protected UserMgr m_userMgr;

	/**
	 * 复制其他没有列明的信息。
	 */
	protected abstract void copyOther(BaseObject objCopyFrom);

	protected abstract BaseObjectMgrAbstract<? extends BaseObject> getMgrAbstract();

	public abstract Map<String, Object> getProp();

	public BaseObjectAbstract()
	{

	}

	public BaseObjectAbstract(BaseObjectMgrAbstract<?> mgr)
	{
		this.m_mgr = mgr;
	}

	/**
	 * Copies the property map first, then the creator, last modifier, name, status and owner. Each
	 * user is copied as its object id, and only when the source has one, so a source without a
	 * creator leaves the target's creator as it was.
	 */
	protected static void copyBaseObject(BaseObject objCopyTo, BaseObject objCopyFrom)
	{
		Map<String, Object> mapAllProp = objCopyFrom.getProp();
		objCopyTo.setProp(mapAllProp);
		if (objCopyFrom.getCreator() != null)
		{
			objCopyTo.setCreatorUserID(objCopyFrom.getCreator().getObjectId());
		}
		if (objCopyFrom.getLastModifiedBy() != null)
		{
			objCopyTo.setLastModifiedByUserID(objCopyFrom.getLastModifiedBy().getObjectId());
		}
		objCopyTo.setName(objCopyFrom.getName());
		objCopyTo.setStatus(objCopyFrom.getStatus());

		if (objCopyFrom.getUser() != null)
		{
			objCopyTo.setUserID(objCopyFrom.getUser().getObjectId());
		}
	}

	@Override
	public final String getErrorMessage()
	{
		return m_errorMessage;
	}

	@Override
	public final void setErrorMessage(String message)
	{
		this.m_errorMessage = message;
	}

	public BaseObjectMgrAbstract<?> getMgr()
	{
		return this.m_mgr;
	}

	/**
	 * 所依存的对象管理器名
	 * 
	 * @return 所依存的对象管理器名
	 */
	@Override
	public final String getProviderName()
	{
		return this.m_mgr.getProviderName();
	}

	@Override
	public Property[] getAllProp()
	{

		Map<String, Object> mapAllProp = this.getProp();

		if (mapAllProp != null && mapAllProp.size() > 0)
		{
			// Sized above the map's entry count because each collection value adds one entry per
			// element.
			List<Property> lstResult = new ArrayList<Property>(mapAllProp.size() + 20);

			Set<Map.Entry<String, Object>> lstData = mapAllProp.entrySet();
			Iterator<Map.Entry<String, Object>> iter = lstData.iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, Object> objItem = iter.next();
				String strName = objItem.getKey();
				Object objVal = objItem.getValue();

				// A Collection value becomes one Property per element under the same name, so
				// {tags=[a, b], size=3} yields three records: tags=a, tags=b and size=3.
				if (objVal instanceof Collection)
				{
					Object[] arrayVal = ((Collection) objVal).toArray();
					int nLen = arrayVal.length;
					for (int n = 0; n < nLen; n++)
					{
						lstResult.add(new Property(strName, arrayVal[n]));
					}
				}
				else
				{
					lstResult.add(new Property(strName, objVal));
				}
			}
			return lstResult.toArray(new Property[0]);
		}
		// A null or empty map gives an empty array, not null.
		return new Property[0];
	}

	@Override
	public InputDocument getInputDocument()
	{
		InputDocument objResult = new InputDocument();

		Map<String, Object> mapAllProp = this.getProp();

		if (mapAllProp != null && mapAllProp.size() > 0)
		{

			Set<Map.Entry<String, Object>> lstData = mapAllProp.entrySet();
			Iterator<Map.Entry<String, Object>> iter = lstData.iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, Object> objItem = iter.next();
				String strName = objItem.getKey();
				// Every field name gets the suffix _s, so a property named title becomes the index
				// field title_s.
				String strIndexType = "_s";

				if (strIndexType != null)
				{
					Object objVal = objItem.getValue();

					// 数据库对象的属性值是数组
					if (objVal instanceof Collection || objVal instanceof Object[])
					{
						// Both Collections and object arrays are expanded into one field per
						// element under the same suffixed name, so tags=[a, b] adds tags_s=a and
						// tags_s=b.
						Object[] arrayVal = (objVal instanceof Object[]) ? (Object[]) objVal : ((Collection) objVal).toArray();

						if (strIndexType.length() == 0 && arrayVal.length > 0)
						{
							strIndexType = getDefaultIndexType(arrayVal[0]);
						}
						int nLen = arrayVal.length;
						for (int n = 0; n < nLen; n++)
						{
							objResult.addField(strName + strIndexType, arrayVal[n]);
						}
					}
					else
					{
						if (strIndexType.length() == 0)
						{
							strIndexType = getDefaultIndexType(objVal);
						}
						objResult.addField(strName + strIndexType, objVal);
					}
				}
			}
		}
		return objResult;
	}

	private final static String getDefaultIndexType(Object objValue)
	{
		if (objValue instanceof Date)
		{
			return "_dt";
		}
		if (Util.isInteger(objValue))
		{
			return "_i";
		}
		else if (Util.isFloat(objValue))
		{
			return "_f";
		}
		else if (Util.isBoolean(objValue))
		{
			return "_b";
		}
		else if (objValue instanceof String)
		{
			String strValue = (String) objValue;
			Date objDate = StringUtils.toDate(strValue);
			if (objDate != null)
			{
				return "_dt";
			}
			else
			{
				return "_s";
			}
		}
		return "";
	}



	@Override
	public final boolean isLoad()
	{
		return m_isLoad;
	}

	@Override
	public long getLoadTime()
	{
		return m_loadTime;
	}

}
