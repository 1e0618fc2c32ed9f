package com.lornelor.search;

import com.lornelor.model.PropertyDataType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class Indexer {
	
	public static final String PACKAGE = Indexer.class.getPackage().getName();
	private static String classPath = PACKAGE + ".";
	private static final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();
	
	public abstract void setUrl(String url);
	
	public abstract void commit() throws SearchException;
	public abstract void rollback() throws SearchException;
	
	public abstract void addDocument(InputDocument doc) throws SearchException;
	public abstract void addDocuments(Collection<InputDocument> docs) throws SearchException;
	
	public abstract void deleteDocument(String id) throws SearchException;
	public abstract int deleteDocument(Criteria criteria) throws SearchException;
	
	public abstract void updateField(String id, FieldValue fv) throws SearchException;
	public abstract void updateFields(String id, Collection<FieldValue> fvs) throws SearchException;
	
	public abstract String getUniqueFieldName();
	
	public abstract String getIndexFieldName(String field, PropertyDataType dataType);
	
	public static Indexer getInstance(String brand) {
		return getInstance(Indexer.class, brand);
	}
	
	/**
	 * The class name is built as package + "." + brand + "." + simple name of c; brand "x" gives
	 * com.lornelor.search.x.Indexer. Loaded classes are cached, but every call returns a new
	 * instance. Returns null if the class is missing, is not a subtype of c, or cannot be
	 * instantiated.
	 */
	public static <T> T getInstance(Class<T> c, String brand){
		String className = classPath + brand + "." + c.getSimpleName();
		Class<?> t;
		// The lock guards the shared HashMap; instantiation happens outside it.
		synchronized (classes) {
			t = classes.get(className);
			if(t == null){
				try {
					t = Class.forName(className);
					// A class that is not a subtype is never cached, so it is looked up again on
					// each call.
					if(!c.isAssignableFrom(t))
						return null;
					
					classes.put(className, t);
				} catch (Exception e) {
					System.out.println(c.toString() + ": " + e.getMessage());
					return null;
				}
			}
		}
		try {
			return c.cast(t.newInstance());
		} catch (Exception e) {
			return null;
		}
	}

}
