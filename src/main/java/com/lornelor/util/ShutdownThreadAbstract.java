package com.lornelor.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 附加停机线程。构造时注册为JVM的shutdown hook，程序停止时对持有的对象做最后的处理。
 * 子类实现shutdown(T)，以及把持有的对象交给它的run(Object)。
 * </pre>
 */
public abstract class ShutdownThreadAbstract<T> extends Thread {
	private static Logger log = LoggerFactory.getLogger(ShutdownThreadAbstract.class);

	/** 持有的对象 */
	private final T m_target;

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
			Runtime.getRuntime().addShutdownHook(this);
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
		try {
			run(m_target);
		} catch (Throwable e) {
			log.error("停机线程{}执行异常。", getName(), e);
		}
	}
}
