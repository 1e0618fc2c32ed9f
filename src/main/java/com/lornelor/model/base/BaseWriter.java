/*
 * Batches objects so they are saved later: add puts each object in a queue keyed by provider name
 * and simple class name, then makes sure a live writer thread exists for that key. Each writer
 * wakes once per configured interval. It takes the whole queue for its key, leaving an empty one
 * in its place, and calls save on each item. Items that fail are kept for the next pass. The
 * static buffers and threads tables are shared by all writers, and the compound checks and swaps
 * on them run under the g_sync lock. A WriterShutdown is built for each writer to flush its
 * remaining data before interrupting it.
 */
package com.lornelor.model.base;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.util.Globals;
import com.lornelor.util.ShutdownThreadAbstract;
import com.lornelor.util.StringUtils;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时将缓存数据写入到数据库的工具
 */
public class BaseWriter {
	public static final long serialVersionUID = 1L;

	private static Logger log = LoggerFactory.getLogger(BaseWriter.class);
	
	/**
	 * 定时写入数据库任务的附加停机线程
	 */
	private class WriterShutdown extends ShutdownThreadAbstract<WriterThread> {
		public WriterShutdown(WriterThread t, String name) {
			super(t, name);
		}
		
		/**
		 * Flushes what the writer still holds so queued data gets a last save, waiting for a save
		 * in progress, then interrupts the writer: an interrupt during a save would lose its item.
		 */
		protected void shutdown(WriterThread t) {
			if (t != null) {
				t.flush();
				
				t.interrupt();
				
				if (!t.isInterrupted()) {
					t.interrupt();
				}
			}
		}

		/**
		 * Casts the argument to WriterThread, so any other type throws ClassCastException.
		 */
		protected void run(Object obj) {
			shutdown((WriterThread)obj);
		}
	}
	
	/**
	 * 定时将缓存队列中数据写入数据库的线程
	 */
	private static class WriterThread extends Thread implements Serializable {
		public static final long serialVersionUID = 1L;

		/** 持有的附加停机线程，以便在程序shutdown时做最后的保存操作 */
		private WriterShutdown m_shutdown;
		/** 数据对应数据库名 */
		private String m_providerName = null;
		/** 数据对应类别 */
		private String m_clsName;
		/** 写入数据库间隔时间，单位：毫秒 */
		private long m_interval;
		/** 线程启动标志 */
		private boolean m_isRunning = true;
		/** 存放需要写入数据库数据的缓存对象队列 */
		private LinkedList<BaseAbstract<? extends BaseAbstract<?, ?, ?>, ? extends BaseObject, ? extends BaseObjectMgr<?>>> m_datas = null;

		public WriterThread(String providerName, String clsName, long interval) {
			m_providerName = providerName;
			m_clsName = clsName;
			// The interval is given in seconds and stored in milliseconds, so the default of 90
			// becomes a 90000 ms sleep.
			m_interval = interval * 1000;
			initThread();
			// 停机时做最后的保存
			m_shutdown = new BaseWriter().new WriterShutdown(this, getName() + "停机");
			// The thread starts from inside the constructor, so its first flush can run before the
			// caller has stored it in threads.
			start();
		}

		protected void finalize() throws Throwable {
			m_isRunning = false;
			interrupt();
			// Items that were never saved go back to the shared buffer, ahead of newer entries, so
			// another writer can pick them up.
			if (m_datas != null && m_datas.size() > 0) {
				BaseWriter.putBack(m_providerName, m_clsName, m_datas);
			}
			super.finalize();
		}

		/**
		 * @return 写入数据库间隔时间，单位：秒
		 */
		public long getInterval() {
			return m_interval / 1000;
		}

		/**
		 * @param interval 写入数据库间隔时间，单位：秒
		 * @return true：设置成功，否则：false
		 */
		public boolean setInterval(long interval) {
			// The new value takes effect at the next sleep, because run reads m_interval on every
			// loop.
			m_interval = interval * 1000;
			return true;
		}

		/**
		 * 初始化线程
		 */
		private void initThread() {
			try {
				// If setting the priority fails, the exception is ignored and the thread keeps its
				// inherited priority.
				setPriority(Thread.NORM_PRIORITY);
			} catch (NullPointerException e) {
			} catch (SecurityException e) {
			}

			// As a daemon, this thread does not keep the JVM alive, so unsaved data depends on the
			// shutdown flush.
			setDaemon(true);
			setName(String.format("数据写入线程%s", m_providerName));
		}

		public void run() {
			while (m_isRunning && !isInterrupted()) {
				// Only an exception inside flush ends the loop this way. After that, the thread is
				// no longer alive, and the next add for this key creates a fresh writer.
				if (flush() == false) {
					break;
				}

				try {
					sleep(m_interval);
				} catch (InterruptedException e) {
					log.error("LogThread sleep Error.. " + m_interval, e);
				}
			}

			// One last pass after the loop ends, so items queued during the final sleep are still
			// attempted.
			flush();
		}

		/**
		 * 将缓存队列中数据写入数据库
		 */
		protected synchronized boolean flush() {
			// m_datas survives between calls while any item in it failed to save. A new batch is
			// only taken once the previous one is fully saved. For example, if one of three items
			// fails, the next flush retries just that one and leaves the shared queue alone.
			try {
				// 从队列中取出缓存数据
				if (m_datas == null) {
					m_datas = BaseWriter.takeDatas(m_providerName, m_clsName);
				}

				// 写入数据库
				if (m_datas != null && writeLogToDB(m_datas) == true) {
					m_datas = null;
				}

				// Save failures still return true; only an exception stops the writer.
				return true;
			} catch (Exception ex) {
				log.info("数据库写入异常，退出写入线程，将不会保存数据。");
			}

			return false;
		}

		/**
		 * 具体写入数据库的实现代码
		 * @param dataList 需要写入数据库的数据列表
		 * @return true：写入成功，false：写入失败，其中没有保存成功的数据将返回存放入dataList中
		 */
		private boolean writeLogToDB(LinkedList<BaseAbstract<? extends BaseAbstract<?, ?, ?>, ? extends BaseObject, ? extends BaseObjectMgr<?>>> dataList) {
			boolean bRet = true;

			synchronized (this) {
				// The size is read once, so failed items re-added at the tail are not retried
				// within the same pass. For example, with [a, b, c] where b fails, the list ends
				// as [b].
				final int num = dataList.size();
				for (int i = 0; i < num; i++) {
					BaseAbstract<? extends BaseAbstract<?, ?, ?>, ? extends BaseObject, ? extends BaseObjectMgr<?>> data = 
							dataList.getFirst();
					dataList.removeFirst();
					boolean saved;
					try {
						// A save that throws counts as a failure, so the item is kept for retry.
						saved = data.save();
					} catch (Exception ex) {
						log.error("库{}的{}对象保存Id:{}异常", m_providerName, m_clsName, data.getId(), ex);
						saved = false;
					}
					if (saved == false) {
						log.error("库{}的{}对象保存Id:{}失败：{}", m_providerName, m_clsName, data.getId(), data.getErrorMessage());
						dataList.addLast(data);
						bRet = false;
					}
				}
			}

			return bRet;
		}
	}

	/** 存放数据库写入缓存对象的哈希表，key：数据数据库名-对象类名， value：存放缓存数据的link */
	private static final Map<String, LinkedList<BaseAbstract<? extends BaseAbstract<?, ?, ?>, ? extends BaseObject, ? extends BaseObjectMgr<?>>>> buffers = 
			new Hashtable<String, LinkedList<BaseAbstract<? extends BaseAbstract<?, ?, ?>, ? extends BaseObject, ? extends BaseObjectMgr<?>>>>();
	/** 同步存取缓存 */
	private static final byte[] g_sync = new byte[0];
	/** 存放数据库写入线程的哈希表，key：数据数据库名-对象类名， value：数据库写入线程 */
	private static final Map<String, WriterThread> threads = new Hashtable<String, WriterThread>();
	
	/**
	 * 将写入数据库的对象加入到缓存中
	 * @param target 写入数据库的对象
	 */
	public static void add(BaseAbstract<? extends BaseAbstract<?, ?, ?>, ? extends BaseObject, ? extends BaseObjectMgr<?>> target) {
		if (target == null) {
			return;
		}
		
		// target.getData() must not return null, because the provider name is read from it.
		BaseObject data = target.getData();
		final String providerName = data.getProviderName();
		final String fullClassName = StringUtils.getSimpleName(data);
		// The key joins provider and class name with a hyphen, for example "main-Order". takeDatas
		// and putBack must build the same format.
		final String key = String.format("%s-%s", providerName, fullClassName);
		long interval;
		
		WriterThread wt;
		synchronized (g_sync) {
			if (buffers.containsKey(key)) {
				buffers.get(key).add(target);
			} else {
				LinkedList<BaseAbstract<? extends BaseAbstract<?, ?, ?>, ? extends BaseObject, ? extends BaseObjectMgr<?>>> dList = 
						new LinkedList<BaseAbstract<? extends BaseAbstract<?, ?, ?>, ? extends BaseObject, ? extends BaseObjectMgr<?>>>();
				dList.add(target);
				buffers.put(key, dList);
			}

			// There is one writer per key, created on first add and replaced once it has ended. Its
			// interval is log.interval in seconds, or 90 when that value is missing or unparseable.
			if (threads.containsKey(key) == false || threads.get(key).isAlive() == false) {
				// 读取日志写入频率，配置参数：log.interval
				try {
					interval = Long.parseLong(Globals.getProperty("log.interval"));
				} catch (Exception e) {
					interval = 90;
				}
	
				wt = new WriterThread(providerName, fullClassName, interval);
				threads.put(key, wt);
			}
		}
	}

	/**
	 * 从缓存中取出数据同时清空本地缓存
	 * @return 缓存队列
	 */
	private static LinkedList<BaseAbstract<? extends BaseAbstract<?, ?, ?>, ? extends BaseObject, ? extends BaseObjectMgr<?>>> takeDatas(String providerName, String clsName) {
		final String key = String.format("%s-%s", providerName, clsName);
		LinkedList<BaseAbstract<? extends BaseAbstract<?, ?, ?>, ? extends BaseObject, ? extends BaseObjectMgr<?>>> rets = null;

		synchronized (g_sync) {
			// Returns null when the key is unknown or its queue is empty, so flush has nothing to
			// write.
			if (buffers.containsKey(key)) {
				rets = buffers.get(key);
				if (rets.size() <= 0) {
					return null;
				}
				// The caller now owns the returned list. Later adds go into the fresh empty list,
				// so nothing is written to a list while it is being saved.
				buffers.put(key, new LinkedList<BaseAbstract<? extends BaseAbstract<?, ?, ?>, ? extends BaseObject, ? extends BaseObjectMgr<?>>>());
			}
		}

		return rets;
	}

	/**
	 * 退回没有保存成功的数据
	 * @param dataList 没有保存成功的数据
	 * @return 合并失败时为false，否则为true
	 */
	private static boolean putBack(String providerName, String clsName, LinkedList<BaseAbstract<? extends BaseAbstract<?, ?, ?>, ? extends BaseObject, ? extends BaseObjectMgr<?>>> dataList) {
		if (dataList == null || dataList.size() <= 0) {
			return true;
		}

		final String key = String.format("%s-%s", providerName, clsName);
		try {
			LinkedList<BaseAbstract<? extends BaseAbstract<?, ?, ?>, ? extends BaseObject, ? extends BaseObjectMgr<?>>> datas = 
					new LinkedList<BaseAbstract<? extends BaseAbstract<?, ?, ?>, ? extends BaseObject, ? extends BaseObjectMgr<?>>>(dataList);
			
			synchronized (g_sync) {
				if (buffers.containsKey(key)) {
					LinkedList<BaseAbstract<? extends BaseAbstract<?, ?, ?>, ? extends BaseObject, ? extends BaseObjectMgr<?>>> list = 
							buffers.get(key);
					if (datas.addAll(list)) {
						buffers.put(key, datas);
						return true;
					}
					// LinkedList.addAll returns false only when the queued list is empty. In that
					// case the returned items are appended to that existing list instead of
					// replacing it.
					list.addAll(datas);
					return false;
				}
	
				// With no buffer for the key yet, the returned items become its queue.
				buffers.put(key, datas);
			}
		} catch (Exception e) {
		}
		return true;
	}
}
