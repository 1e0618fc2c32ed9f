package com.lornelor.model.rbac;

import com.lornelor.util.EnumMatchString;
import com.lornelor.util.Util;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * 操作定义
 */
public enum Operation implements EnumMatchString {
   /**
    * RBAC2: Resource access control functions NA[ACFUNC] = { Access, Add,
    * Delete,
    * Modify }
    */
   ACCESS(1) {
      // Accepts both the short form and the full name.
      public boolean isMatch(String val) {
    	  return "ACC".equalsIgnoreCase(val) || "ACCESS".equalsIgnoreCase(val); 
      }
   },
   /**
    * RBAC2: Resource access control functions NA[ACFUNC] = { Access, Add,
    * Delete,
    * Modify }
    */
   ADD(2) {
	      public boolean isMatch(String val) {
	    	  return "ADD".equalsIgnoreCase(val);
	      }
   },
   /**
    * RBAC2: Resource access control functions NA[ACFUNC] = { Access, Add,
    * Delete,
    * Modify }
    */
   DELETE(3) {
	      public boolean isMatch(String val) {
	    	  return "DEL".equalsIgnoreCase(val) || "DELETE".equalsIgnoreCase(val);
	      }
   },
   /**
    * RBAC2: Resource access control functions NA[ACFUNC] = { Access, Add,
    * Delete,
    * Modify }
    */
   MODIFY(4) {
	      public boolean isMatch(String val) {
	    	  return "MOD".equalsIgnoreCase(val) || "MODIFY".equalsIgnoreCase(val);
	      }
   },
   /**
    * Grant API Permission NA[APACF] = { ACF }
    */
   GRANT(5) {
	      public boolean isMatch(String val) {
	    	  return "GRANT".equalsIgnoreCase(val);
	      }
   };

   /**
    * These mirror the constructor codes, so keep both in step when adding an operation.
    */
   static final int CODE_ACCESS = 1;
   static final int CODE_ADD = 2;
   static final int CODE_DELETE = 3;
   static final int CODE_MODIFY = 4;
   static final int CODE_GRANT = 5;

   /**
    * Filled by the static block from each constant's code. Codes must be unique, because a
    * duplicate would replace the earlier entry.
    */
   private static final Map<Integer, Operation> g_mapLookup = new HashMap<Integer, Operation>();// 枚举查找表

   static {
      for (final Operation s : EnumSet.allOf(Operation.class)) {
         g_mapLookup.put(s.getCode(), s);
      }
   }

   /**
    * 根据数字值查找对应枚举值
    * @param code 数字值
    * @return null - 找不到对应枚举值<br/>
    *         非null - 枚举值
    */
   public static Operation get(int code) {
      return g_mapLookup.get(code);
   }
   
   /**
    * 根据值查找对应枚举值
    * @param code 数值或操作字符串
    * @return null - 找不到对应枚举值<br/>
    *         非null - 枚举值
    */
   public static Operation get(Object code) {
	   // Strings are first matched case-insensitively against each constant's names, e.g. "del"
	   // and "Delete" both give DELETE. Anything else is converted with Util.toInteger, with -1 as
	   // the fallback, and looked up by code. No constant has code -1.
	   if (code instanceof String) {
		   String str = (String)code;
		   for (Operation val : Operation.values()) {
			   if (val.isMatch(str)) {
				   return val;
			   }
		   }
	   }
      return g_mapLookup.get(Util.toInteger(code, -1));
   }

   private int m_code;

   Operation(int code) {
      this.m_code = code;
   }

   /**
    * 获得数字代码
    * @return 数字代码
    */
   public int getCode() {
      return this.m_code;
   }
}
