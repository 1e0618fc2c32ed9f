/*
 * Reads Solr endpoint and indexing settings from XML configuration and hands out indexers and
 * queries built from them. Provider-level keys override global ones, and the query URL falls back
 * to the index URL.
 */
package com.lornelor.search.solr;

import com.lornelor.search.SearchProvider;
import com.lornelor.util.XMLProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class SolrSearchProvider implements SearchProvider {
	private static Logger log = LoggerFactory.getLogger(SolrSearchProvider.class);

	private String m_providerName;
	private String m_indexURL;
	private String m_queryURL;
	private int m_indexQueueSize;
	private int m_indexThreadCount;

	public SolrSearchProvider(Node globalConfig, String providerName, Node providerConfig) {
		m_providerName = providerName;

		// The provider config uses the solr.-prefixed key, while the global config uses the bare
		// key name.
		String url = XMLProperties.getText(providerConfig, "solr.indexServerURL", false);
		if (url == null)
			url = XMLProperties.getText(globalConfig, "indexServerURL", false);
		m_indexURL = url;

		url = XMLProperties.getText(providerConfig, "solr.queryServerURL", false);
		if (url == null)
			url = XMLProperties.getText(globalConfig, "queryServerURL", false);
		m_queryURL = url != null ? url : m_indexURL;

		// Provider config is checked first, then global config, with -1 when neither has the key.
		m_indexQueueSize = XMLProperties.getTextInt(providerConfig, "indexQuerySize", XMLProperties.getTextInt(globalConfig, "indexQuerySize", -1));
		m_indexThreadCount = XMLProperties.getTextInt(providerConfig, "indexThreadCount",
				XMLProperties.getTextInt(globalConfig, "indexThreadCount", -1));

		if (m_queryURL == null || m_queryURL.length() == 0)
			log.info("没有配置{}.solr.queryServerURL", m_providerName);
	}

	@Override
	public Indexer getIndexer() {
		return new Indexer(m_indexURL, m_indexQueueSize, m_indexThreadCount);
	}

	@Override
	public Query getQuery() {
		return new Query(m_queryURL);
	}
}
