/*
 * Writes, updates and deletes Solr documents, turning the program's InputDocument, FieldValue and
 * Criteria types into SolrJ calls. Each instance holds one SolrClient taken from a static per-URL
 * map, so indexers on the same address share a client. Addresses containing "://" get a queued
 * HTTP update client, and others are treated as a cluster address. Field updates use atomic "set"
 * operations keyed by "id".
 */
package com.lornelor.search.solr;

import com.lornelor.model.PropertyDataType;
import com.lornelor.search.Criteria;
import com.lornelor.search.FieldValue;
import com.lornelor.search.InputDocument;
import com.lornelor.search.SearchException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.ConcurrentUpdateSolrClient;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 索引处理类
 * 
 * @category 搜索引擎-Solr提供程序
 * 
 */
public class Indexer extends com.lornelor.search.Indexer {
	private static final Logger log = LoggerFactory
			.getLogger("com.lornelor.search.Indexer.Indexer");

	/**
	 * These defaults are used only when a constructor argument is negative; zero passes through
	 * unchanged.
	 */
	public final static int DEFAULT_QUEUE_SIZE = 10000;
	public final static int DEFAULT_THREAD_COUNT = 10;

	/**
	 * Every document and every atomic update written here sets this Solr unique key field.
	 */
	public final static String FIELD_UNIQUE_KEY = "id";

	// update命令
	public final static String OPERATOR_SET = "set";
	public final static String OPERATOR_ADD = "add";
	public final static String OPERATOR_INC = "inc";

	/**
	 * The map is shared by all instances and guarded by synchronizing on itself. Entries are only
	 * added, never removed, in this class.
	 */
	private static Map<String, SolrClient> solrServers = new HashMap<String, SolrClient>();
	private SolrClient solrServer = null;

	/**
	 * @param url Solr地址
	 */
	public Indexer(String url) {
		setUrl(url);
	}

	/**
	 * @param url 地址
	 * @param queueSize 队列容量
	 * @param threadCount 多线程
	 */
	public Indexer(String url, int queueSize, int threadCount) {
		// The map is keyed by URL alone, so queueSize and threadCount take effect only for the
		// first indexer on that URL. Later indexers reuse the existing client as it is.
		synchronized (solrServers) {
			solrServer = solrServers.get(url);

			if (solrServer == null) {
				solrServer = openSolr(url, queueSize >= 0 ? queueSize
						: DEFAULT_QUEUE_SIZE, threadCount >= 0 ? threadCount
						: DEFAULT_THREAD_COUNT);
				solrServers.put(url, solrServer);
			}
		}
	}

	private static SolrClient openSolr(String solrUrl, int queueSize,
			int threadCount) {
		if (solrUrl.indexOf("://") > 0) {
			log.debug("连接：{} 队列大小：{}线程数：{}", solrUrl, queueSize, threadCount);
			return new ConcurrentUpdateSolrClient(solrUrl,
					queueSize >= 0 ? queueSize : DEFAULT_QUEUE_SIZE,
					threadCount >= 0 ? threadCount : DEFAULT_THREAD_COUNT);
		} else {
			// Without a scheme, the last '/' splits the address: "zk1:2181,zk2:2181/products"
			// gives cluster "zk1:2181,zk2:2181" and default collection "products". Queue size and
			// thread count are not used here.
			int index = solrUrl.lastIndexOf('/');

			if (index > 0) {
				log.debug("连接到集群：{}", solrUrl);

				CloudSolrClient client = new CloudSolrClient(solrUrl.substring(0,
						index));

				client.setDefaultCollection(solrUrl.substring(index + 1));
				return client;
			} else {
				// When there is no '/' past the first character, the whole string becomes the
				// cluster address and no default collection is set.
				log.debug("连接到集群：{} 地址中没有包含collection名称！", solrUrl);
				return new CloudSolrClient(solrUrl);
			}
		}
	}

	@Override
	public void setUrl(String solrUrl) {
		// Client reuse works as in the three-argument constructor, and a newly opened client gets
		// the default queue and thread sizes.
		synchronized (solrServers) {
			solrServer = solrServers.get(solrUrl);

			if (solrServer == null) {
				solrServer = openSolr(solrUrl, DEFAULT_QUEUE_SIZE,
						DEFAULT_THREAD_COUNT);
				solrServers.put(solrUrl, solrServer);
			}
		}
	}

	@Override
	public void addDocument(InputDocument inDoc) throws SearchException {
		// A document without an id is rejected with ERR_DATA_NO_ID before anything is sent.
		if (inDoc.getId() == null) {
			log.error("索引数据不存在ID：{}", inDoc.toString());
			throw new SearchException("索引数据不存在ID值",
					SearchException.ErrorCode.ERR_DATA_NO_ID);
		}

		SolrInputDocument sid = new SolrInputDocument();
		sid.addField(FIELD_UNIQUE_KEY, inDoc.getId());

		for (FieldValue fv : inDoc.getFields()) {
			// addField appends values, so a field name that repeats becomes a multi-valued field.
			sid.addField(fv.getFieldName(), fv.getTypedValue());
		}

		try {
			solrServer.add(sid);
		} catch (IOException e) {
			throw new SearchException(e);
		} catch (SolrServerException e) {
			throw new SearchException(e);
		}
	}

	@Override
	public void addDocuments(Collection<InputDocument> inDocCol)
			throws SearchException {
		// An empty collection returns without contacting Solr.
		if (inDocCol.isEmpty())
			return;

		List<SolrInputDocument> l = new ArrayList<SolrInputDocument>(
				inDocCol.size());

		for (InputDocument inDoc : inDocCol) {
			SolrInputDocument sid = new SolrInputDocument();
			sid.addField(FIELD_UNIQUE_KEY, inDoc.getId());

			for (FieldValue fv : inDoc.getFields()) {
				sid.addField(fv.getFieldName(), fv.getValue());
			}

			l.add(sid);
		}

		try {
			solrServer.add(l);
		} catch (IOException e) {
			throw new SearchException(e);
		} catch (SolrServerException e) {
			throw new SearchException(e);
		}
	}

	@Override
	public void deleteDocument(String id) throws SearchException {
		try {
			solrServer.deleteById(id);
		} catch (IOException e) {
			throw new SearchException(e);
		} catch (SolrServerException e) {
			throw new SearchException(e);
		}
	}

	@Override
	public int deleteDocument(Criteria criteria) throws SearchException {
		// The criteria become a Solr query string, and every document that matches is deleted.
		String queryString = Query.criteria2String(criteria);
		log.debug("Solr删除：{}", queryString);

		try {
			solrServer.deleteByQuery(queryString);
		} catch (SolrServerException e) {
			log.error("solr删除数据异常：{}", e.getMessage());
			throw new SearchException(e);
		} catch (IOException e) {
			log.error("solr删除数据异常：{}", e.getMessage());
			throw new SearchException(e);
		}

		// Returns 0 whatever number of documents was removed.
		return 0;
	}

	@Override
	public void updateField(String id, FieldValue newFieldValue)
			throws SearchException {
		SolrInputDocument sid = new SolrInputDocument();
		Map<String, Object> partialUpdate = new HashMap<String, Object>();

		// This is a Solr atomic update: the field maps to {"set": value}, which replaces only that
		// field on the stored document with this id.
		partialUpdate.put(OPERATOR_SET, newFieldValue.getValue());

		sid.addField(FIELD_UNIQUE_KEY, id);
		sid.addField(newFieldValue.getFieldName(), partialUpdate);

		try {
			solrServer.add(sid);
		} catch (IOException e) {
			throw new SearchException(e);
		} catch (SolrServerException e) {
			throw new SearchException(e);
		}
	}

	@Override
	public void updateFields(String id, Collection<FieldValue> newValues)
			throws SearchException {
		SolrInputDocument sid = new SolrInputDocument();

		sid.addField(FIELD_UNIQUE_KEY, id);

		// Each field gets its own {"set": value} map, so all of them are replaced in one request.
		for (FieldValue fv : newValues) {
			Map<String, Object> partialUpdate = new HashMap<String, Object>();

			partialUpdate.put(OPERATOR_SET, fv.getValue());
			sid.addField(fv.getFieldName(), partialUpdate);
		}

		try {
			solrServer.add(sid);
		} catch (IOException e) {
			throw new SearchException(e);
		} catch (SolrServerException e) {
			throw new SearchException(e);
		}
	}

	@Override
	public void commit() throws SearchException {
		try {
			// The client is shared, so this commits pending updates from every indexer that uses
			// the same URL.
			solrServer.commit();
		} catch (IOException e) {
			throw new SearchException(e);
		} catch (SolrServerException e) {
			throw new SearchException(e);
		}
	}

	@Override
	public void rollback() throws SearchException {
		try {
			// Like commit(), this acts on every indexer that shares this URL's client.
			solrServer.rollback();
		} catch (IOException e) {
			throw new SearchException(e);
		} catch (SolrServerException e) {
			throw new SearchException(e);
		}
	}

	@Override
	public String getUniqueFieldName() {
		return FIELD_UNIQUE_KEY;
	}

	/**
	 * 根据字段名和数据类型，获取索引中的字段名
	 * 
	 * @param fieldName
	 *            字段名
	 * @param type
	 *            数据类型
	 */
	@Override
	public final String getIndexFieldName(String fieldName, PropertyDataType type) {
		// The suffix picks a typed field name: "price" with TYPE_DOUBLE gives "price_d". The
		// default, though written first, matches only types without a case, and those keep the
		// bare name. A null type throws NullPointerException.
		switch (type) {
		default:
			return fieldName;
		case TYPE_INT:
			return fieldName + "_i";
		case TYPE_LONG:
			return fieldName + "_l";
		case TYPE_CURRENCY:
			return fieldName + "_c";
		case TYPE_DATE:
			return fieldName + "_dt";
		case TYPE_BOOLEAN:
			return fieldName + "_b";
		case TYPE_DOUBLE:
			return fieldName + "_d";
		case TYPE_DOUBLE_TRIE:
			return fieldName + "_td";
		case TYPE_INT_TRIE:
			return fieldName + "_ti";
		case TYPE_DATE_TRIE:
			return fieldName + "_tdt";
		case TYPE_LONG_TRIE:
			return fieldName + "_tl";
		case TYPE_INT_ARRAY:
			return fieldName + "_is";
		case TYPE_LONG_ARRAY:
			return fieldName + "_ls";
		case TYPE_DATE_ARRAY:
			return fieldName + "_dts";
		case TYPE_DOUBLE_ARRAY:
			return fieldName + "_ds";
		case TYPE_STRING:
			return fieldName + "_s";
		case TYPE_BOOLEAN_ARRAY:
			return fieldName + "_bs";
		case TYPE_STRING_ARRAY:
			return fieldName + "_ss";
		case TYPE_TEXT_ARRAY:
			return fieldName + "_txt";
		case TYPE_TEXT:
			return fieldName + "_t";
		}
	}
}
