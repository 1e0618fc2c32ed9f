/*
 * Copies a MongoDB collection into a `ToIndex` target. Its management bean passes the queue count,
 * queue size and commit operations to the bean of that `ToIndex`, which `initTo` creates and
 * keeps.
 */
package com.lornelor.model.tools.duplicator;

import java.io.IOException;

import org.w3c.dom.Node;

public class MongoDBToIndex extends MongoDBToAbstract
{
	public interface MongoDBToIndexMXBean extends MongoDBToMXBean, ToIndex.ToIndexMXBean
	{
	}
	protected class MongoDBToIndexMBean extends MongoDBToMBean implements MongoDBToIndexMXBean
	{
		public MongoDBToIndexMBean()
		{
			super();
		}
		private ToIndex.ToIndexMXBean getBean()
		{
			// Returns null until `initTo` has created the processor, so the queue methods rely on
			// `procData` having started.
			return m_toProcessor != null ? m_toProcessor.getMBean() : null;
		}
		@Override
		public int getQueueCount()
		{
			return getBean().getQueueCount();
		}
		@Override
		public int getQueueSize()
		{
			return getBean().getQueueSize();
		}
		@Override
		public void setQueueSize(int queueSize)
		{
			getBean().setQueueSize(queueSize);
		}
		@Override
		public void commit()
		{
			getBean().commit();
		}
	}
	private ToIndex m_toProcessor;
	@Override
	protected DuplicatorMXBean getMBean()
	{
		return new MongoDBToIndexMBean();
	}
	@Override
	protected ToInterface initTo(Node settingNode) throws Exception
	{
		return m_toProcessor = new ToIndex(this, settingNode);
	}
	public static void main(String[] args) throws IOException
	{
		new MongoDBToIndex().process(args);
	}
}
