/*
 * Forwards each login to a set of remote URLs in the background. setURL starts one daemon worker
 * thread per URL, and sync queues a SyncLoginInfo for the login on every worker. Each worker wakes
 * every 200 ms, sends its queued entries as HTTP GET requests and retries a failed entry once. The
 * constructor loads optional ip shift rules from properties, and SyncLoginInfo applies them to
 * replace a matching login ip with a configured one.
 */
package com.lornelor.model.login;

import com.lornelor.model.util.Globals;
import com.lornelor.util.IPAddress;
import com.lornelor.util.IPAddressGroup;
import com.lornelor.util.StringList;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncSignOnImpl implements SyncSignOn, Serializable {

	public static final long serialVersionUID = 1L;
	private static Logger log = LoggerFactory.getLogger("com.lornelor.b2c.dl.SyncSignOnImpl");
	
	/**
	 * Worker threads, one per URL from the last setURL call; guarded by this.
	 */
	private List m_lstThread = new ArrayList();
	/**
	 * Maps an IPAddressGroup to the IPAddress reported in its place; null when no rule is
	 * configured.
	 */
	private HashMap m_mapShiftIP = null;
	
	public SyncSignOnImpl() {
		String strShift;
		String strToIP;
		
		// Reads the numbered property pairs singleSignOn.shiftN.ip and singleSignOn.shiftN.toip
		// from 1 upward and stops at the first N where either is missing or empty, so a gap at
		// shift2 hides shift3.
		int nShiftID = 1;
		while ( (strShift = Globals.getProperty("singleSignOn.shift" + nShiftID + ".ip")) != null &&
						(strToIP = Globals.getProperty("singleSignOn.shift" + nShiftID + ".toip")) != null
						) {
			strShift = strShift.toLowerCase();
			strToIP = strToIP.toLowerCase();
			if (strShift.length() > 0 && strToIP.length() > 0) {
				if (m_mapShiftIP == null) {
					m_mapShiftIP = new HashMap();
				}
				m_mapShiftIP.put(new IPAddressGroup(strShift), IPAddress.get(strToIP));
			} else {
				break;
			}
			nShiftID++;
		}
	}
	
	/**
	 * A null list keeps the current workers; otherwise each old worker is interrupted and dropped
	 * before the new ones are created, and each new worker starts itself in its constructor.
	 */
	public void setURL(StringList lstURL) {
		SyncSignOnThread objThread;
		
		if (lstURL != null) {
			synchronized(this) {
				while ( m_lstThread.size() > 0 ) {
					objThread = (SyncSignOnThread)m_lstThread.get(0);
					objThread.interrupt();
					m_lstThread.remove(0);
				}
				for (int n = 0; n < lstURL.size(); n++) {
					m_lstThread.add(new SyncSignOnThread(lstURL.getString(n)));
				}
			}
		}
	}
	
	/**
	 * Blank login names are only logged. Every worker receives the same SyncLoginInfo, and true is
	 * returned in both cases because delivery happens later.
	 */
	public boolean sync(String strProviderName, String strLoginName, String strSID, IPAddress objLoginIP) {
		synchronized(this) {
			if (strLoginName != null && strLoginName.length() > 0) {
				SyncSignOnThread objThread;
				SyncLoginInfo objData = new SyncLoginInfo(strProviderName, strLoginName, strSID, objLoginIP);
				for (int n = 0; n < m_lstThread.size(); n++) {
					objThread = (SyncSignOnThread)m_lstThread.get(n);
					objThread.sync(objData);
				}
			} else {
				log.error("同步登录信息时没有指定登录名。", new Exception("没有指定登录名：" + strProviderName + " SID:" + strSID + " IP:" + objLoginIP.getHostAddress()));
			}			
		}
		return true;
	}

	private class SyncLoginInfo implements Serializable {
		public static final long serialVersionUID = 1L;
		private String m_strProviderName;
		private String m_strLoginName;
		private String m_strSID;
		private IPAddress m_objLoginIP;
		private IPAddress m_objLocalLoginIP;
		
		/**
		 * With a non-null login name and shift rules, the first group in map iteration order that
		 * allows the ip replaces it with its target, and the real ip is kept in m_objLocalLoginIP.
		 * HashMap order is unspecified, so overlapping groups have no fixed winner.
		 */
		public SyncLoginInfo(String strProviderName, String strLoginName, String strSID, IPAddress objLoginIP) {
			if (strProviderName == null) {
				strProviderName = "";
			}
			if (strLoginName == null) {
				strLoginName = "";
			}
			else if (m_mapShiftIP != null && m_mapShiftIP.size() > 0) {
				Set lstKey = m_mapShiftIP.keySet();
				Iterator objIPList = lstKey.iterator();
				IPAddressGroup lstShiftIP;
				
				while ( objIPList.hasNext() ) {
					lstShiftIP = (IPAddressGroup)objIPList.next();
					if (lstShiftIP != null) {
						if (lstShiftIP.isAllowIP(objLoginIP, null)) {
							m_objLocalLoginIP = objLoginIP;
							objLoginIP = (IPAddress)m_mapShiftIP.get(lstShiftIP);
							break;
						}
					}
				}
			}
			
			m_strProviderName = strProviderName;
			m_strLoginName = strLoginName;
			m_strSID = strSID;
			m_objLoginIP = objLoginIP;
		}
		
		public String getProvideName() {
			return m_strProviderName;
		}

		public String getLoginName() {
			return m_strLoginName;
		}

		public String getSID() {
			return m_strSID;
		}

		public String getLoginIP() {
			if (m_objLoginIP != null) {
				return m_objLoginIP.getHostAddress();
			} else {
				return "";
			}
		}

		public String getLocalLoginIP() {
			if (m_objLocalLoginIP != null) {
				return m_objLocalLoginIP.getHostAddress();
			} else {
				return "";
			}
		}
		
	}
	
	private class SyncSignOnThread extends Thread implements Serializable {
		public static final long serialVersionUID = 1L;
		
		private String m_strURL;
		/**
		 * Pause between queue drains, in milliseconds.
		 */
		private long m_lInterval = 200;
		private List m_lstData = new ArrayList();
		private List m_lstFailData = new ArrayList();
		
		public SyncSignOnThread(String strURL) {
			// Ends the base URL with '?' or '&' so the query parameters can be appended directly.
			if (strURL.indexOf((int)'?') > 0) {
				m_strURL = strURL + "&";
			} else {
				m_strURL = strURL + "?";
			}
			setThreadInfo();
			start();
		}

		/**
		 * Called from sync on other threads; the lock matches the removal in syncData.
		 */
		public void sync(SyncLoginInfo objData) {
			synchronized(this) {
				m_lstData.add(objData);
			}
		}

		private void setThreadInfo() {
			try {
				setPriority(Thread.NORM_PRIORITY);
			} catch (NullPointerException noCause) {
			} catch (SecurityException securityCause) {
			} 
			try {
				// Daemon threads do not keep the JVM alive.
				setDaemon(true);
			} catch (Exception e) {
			}
			if (m_strURL == null) {
				setName( "登录同步线程" );
			} else {
				char charEnd = m_strURL.charAt(m_strURL.length() - 1);
			    if( charEnd != '?' && charEnd != '&' ) {
					setName( "登录同步线程" + m_strURL );
				} else {
					setName( "登录同步线程" + m_strURL.substring(0, m_strURL.length() - 1) );
				}
			}
		}
		

		public void run(){
			while(!isInterrupted()){
				try{
					sleep(m_lInterval);
				}catch(InterruptedException ie){
					log.error("SyncSignOnImpl sleep Error.. " + m_lInterval, ie);
					// keep the interrupt flag so the loop ends
					interrupt();
					continue;
				}
				try{
					syncData();
				}catch(Exception ex){
					log.error("同步登录数据异常。", ex);
				}
			}
	    }
	
		/**
		 * Sends one entry as username (URL-encoded in UTF-8), loginsid, ip, a second ip holding
		 * the pre-shift address when one was replaced, and providerName. Success requires a
		 * response containing a line that holds just 1, delimited by CRLF or LF; other bodies and
		 * any exception give false.
		 */
		private boolean syncData(String strURL, SyncLoginInfo objData) {
			Reader objReader = null;
			
			StringBuffer sbufURL = new StringBuffer();
			sbufURL.append(strURL);
			sbufURL.append("username=");
			try {
				sbufURL.append(URLEncoder.encode(objData.getLoginName(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sbufURL.append(objData.getLoginName());
			}
			sbufURL.append('&');
			sbufURL.append("loginsid=")
            		.append(objData.getSID())
            		.append("&ip=")
            		.append(objData.getLoginIP());
			if (objData.getLocalLoginIP().length() > 0) {
				sbufURL.append("&ip=")
        				.append(objData.getLocalLoginIP());
			}
			sbufURL.append("&providerName=")
					.append(objData.getProvideName());
				
			try {
				StringBuffer sbufData = new StringBuffer();
				URL objURL = new URL(sbufURL.toString());
				objReader = new InputStreamReader(objURL.openStream(), "UTF-8");
				char[] arrayData = new char[30];
				int nDataLen;
				
				// Reading stops at the first read that fills less than the 30-char buffer, which
				// includes the end of the stream.
				do {
					nDataLen = objReader.read(arrayData);
					if (nDataLen > 0) {
						sbufData.append(arrayData, 0, nDataLen);
					}
				} while (nDataLen == arrayData.length);
				
				if (sbufData.indexOf("\r\n1\r\n") >= 0 || sbufData.indexOf("\n1\n") >= 0) {
					return true;
				} else {
					log.info("同步登录数据失败：" + sbufURL.toString() + "\r\n" + sbufData.toString());
					return false;
				}
			} catch (IOException eIO) {
				log.error("同步登录数据失败：" + sbufURL.toString() + "\r\n" + eIO.getMessage());
			} catch (Exception e) {
				log.error("同步登录数据异常：" + sbufURL.toString(), e);
			} finally {
				if (objReader != null) {
					try {
						objReader.close();
					} catch (IOException e) {
						log.info("关闭连接时异常：" + e.getMessage());
					}
				}
			}
			return false;
		}
		
		/**
		 * Takes entries from the front of the queue one at a time and removes each under the lock
		 * it shares with sync. Failures go to m_lstFailData and are retried once after the queue
		 * is empty, then dropped whether or not the retry works, so each entry is tried at most
		 * twice.
		 */
		private void syncData() {
			SyncLoginInfo objData;
			boolean bResult;
			
			for (int n = 0; n < m_lstData.size(); ) {
				objData = (SyncLoginInfo)m_lstData.get(n);
				bResult = syncData(m_strURL, objData);
				synchronized(this) {
					m_lstData.remove(n);
				}
				if (!bResult) {
					m_lstFailData.add(objData);
				}
			}
			for (int n = 0; n < m_lstFailData.size(); ) {
				objData = (SyncLoginInfo)m_lstFailData.get(n);
				bResult = syncData(m_strURL, objData);
				m_lstFailData.remove(n);
				if (!bResult) {
					log.error("同步重试失败！");
				}
			}
		}
		
	}
}
