/*
 * Each instance is a shutdown hook that holds one target. Registration puts it both in the JVM
 * hook list and in a static list. The JVM later starts run(), and another hook may also call
 * finishAll. Both paths meet in finish, whose lock and done flag make the subclass's run(Object)
 * execute once and make a second caller wait until the first is done.
 */
package com.lornelor.util;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 附加停机线程。构造时注册为JVM的shutdown hook，程序停止时对持有的对象做最后的处理。
 * 子类实现shutdown(T)，以及把持有的对象交给它的run(Object)。
 * JVM的各停机线程同时运行，所以关闭数据库连接的停机线程先调用finishAll()，让附加停机线程在连接关闭前做完。
 * </pre>
 */
public abstract class ShutdownThreadAbstract<T> extends Thread {
	private static Logger log = LoggerFactory.getLogger(ShutdownThreadAbstract.class);

	/** 已注册的附加停机线程 */
	private static final List<ShutdownThreadAbstract<?>> g_lstThread = new ArrayList<ShutdownThreadAbstract<?>>();

	/** 持有的对象 */
	private final T m_target;

	/** 是否已处理 */
	private boolean m_isDone = false;

	/**
	 * @param target
	 *            停机时要处理的对象
	 * @param name
	 *            线程名
	 */
	protected ShutdownThreadAbstract(T target, String name) {
		super(name);
		m_target = target;
		try {
			// When the JVM is already shutting down this call throws and the list add below is
			// skipped, so finishAll never sees an unregistered instance.
			Runtime.getRuntime().addShutdownHook(this);
			synchronized (g_lstThread) {
				g_lstThread.add(this);
			}
		} catch (IllegalStateException e) {
			// 已经在停机中
			log.warn("不能注册停机线程：{}", name);
		}
	}

	/**
	 * 停机时对持有的对象做最后的处理
	 */
	protected abstract void shutdown(T target);

	/**
	 * 由run()以持有的对象调用
	 */
	protected abstract void run(Object obj);

	@Override
	public final void run() {
		finish();
	}

	/**
	 * 对持有的对象做最后的处理，只做一次
	 */
	private synchronized void finish() {
		if (!m_isDone) {
			// The flag is set before the work, so a run(Object) that throws still counts as done
			// and is never retried.
			m_isDone = true;
			try {
				run(m_target);
			} catch (Throwable e) {
				log.error("停机线程{}执行异常。", getName(), e);
			}
		}
	}

	/**
	 * 完成所有附加停机线程的处理，由关闭数据库连接的停机线程在关闭前调用
	 */
	public static void finishAll() {
		ShutdownThreadAbstract<?>[] threads;
		synchronized (g_lstThread) {
			// The list is copied so subclass work runs without holding the list's lock, which
			// leaves constructors free to register meanwhile.
			threads = g_lstThread.toArray(new ShutdownThreadAbstract<?>[0]);
		}
		for (ShutdownThreadAbstract<?> thread : threads) {
			thread.finish();
		}
	}
}
