/*
 * Integration tests that index sample documents into Solr through the provider that SearchFactory
 * returns, query them back with criteria, FindProperty chains and query strings, and then delete
 * them. Each test builds a fresh tag from System.nanoTime and puts it in tag_s of every document
 * it adds, so its queries see only its own documents and one criteria delete can remove them all.
 * doc builds the sample documents, byTag builds the tag filter, and count reads one facet count.
 * Every add, update or delete is committed before the queries that depend on it.
 */
package com.lornelor.search.solr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.lornelor.model.FindProperty;
import com.lornelor.model.FindProperty.CompareType;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.user.User;
import com.lornelor.model.user.db.DbUserMgr;
import com.lornelor.model.util.Globals;
import com.lornelor.search.Criteria;
import com.lornelor.search.FacetValue;
import com.lornelor.search.FieldValue;
import com.lornelor.search.Indexer;
import com.lornelor.search.InputDocument;
import com.lornelor.search.NumberCriterion;
import com.lornelor.search.Query;
import com.lornelor.search.QueryResult;
import com.lornelor.search.SearchException;
import com.lornelor.search.SearchFactory;
import com.lornelor.search.SearchProvider;
import com.lornelor.search.TextCriterion;

/**
 * Index and query through SearchFactory on the Solr of stubs/solr (provider searchProvider of the sample settings).
 */
public class SolrSearchTest {
	/**
	 * Milliseconds in a day: 24 * 3600 gives the int 86400, and the long 1000L makes the product
	 * the long 86,400,000.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/**
	 * Integer division drops the part of a day, so 1500000000000 becomes 17361 * 86400000 =
	 * 1499990400000, a whole UTC day on which the one-day date-range buckets start.
	 */
	private static final Date DAY0 = new Date(1500000000000L / DAY * DAY);

	/**
	 * day_dt is DAY0 plus days whole days; days * DAY is long arithmetic, so large offsets do not
	 * overflow.
	 */
	private static InputDocument doc(String id, String tag, String title, String cat, long n, double price, int days) {
		InputDocument doc = new InputDocument();
		doc.setId(id);
		doc.addField("tag_s", tag);
		doc.addField("title_t", title);
		doc.addField("cat_s", cat);
		doc.addField("n_l", n);
		doc.addField("price_d", price);
		doc.addField("day_dt", new Date(DAY0.getTime() + days * DAY));
		return doc;
	}

	private static Criteria byTag(String tag) {
		return new Criteria().addCriterion(new TextCriterion("tag_s", tag));
	}

	@Test
	public void indexUpdateDeleteAndQuery() throws Exception {
		// The nanoTime tag differs on every run, so documents left behind by an earlier failed run
		// never match this test's queries.
		String tag = "t" + System.nanoTime();
		SearchProvider provider = SearchFactory.getSearchProvider("searchProvider");
		Indexer indexer = provider.getIndexer();
		indexer.addDocument(doc(tag + "-1", tag, "red apple pie", "fruit", 1, 5.5, 0));
		indexer.addDocuments(Arrays.asList(doc(tag + "-2", tag, "green apple", "fruit", 2, 7, 0),
				doc(tag + "-3", tag, "brown bread", "bakery", 3, 2, 1)));
		// a user of the JDBC provider, with its properties as *_s fields
		User user = ((DbUserMgr) ModelFactory.getUserMgr("sqlProvider")).createUser(tag, "pw", tag);
		try {
			user.setProp("color", "blue");
			// a list property: several values of one *_s field
			user.setPropString("size", new String[] { "m", "l" });
			user.save();
			InputDocument userDoc = user.getInputDocument();
			// The user's document gets a tag-based id and the tag, so byTag finds it and the
			// criteria delete in finally removes it with the sample documents.
			userDoc.setId(tag + "-user");
			userDoc.addField("tag_s", tag);
			indexer.addDocument(userDoc);
			// Without this commit the queries below would not see the added documents.
			indexer.commit();

			Query query = provider.getQuery();
			// criteria, sort and paging: price >= 5 sorted by price, 1 a page
			query.setSortField("price_d", false);
			// price >= 5 keeps -1 (5.5) and -2 (7) but not -3 (2); the user document has no
			// price_d. The asserts show that false sorts by descending price, so -2 comes first.
			Criteria criteria = byTag(tag).addAnd().addCriterion(new NumberCriterion("price_d", "5", true, null, true, true));
			// Pages of one document: the first query gets -2, and the one with 1 as its last
			// argument gets -1.
			QueryResult result = query.query(criteria, 1, 0);
			assertEquals(2, result.getTotal());
			assertEquals(tag + "-2", result.getResultDocuments().get(0).getFieldValue("id").getValue());
			result = query.query(criteria, 1, 1);
			assertEquals(tag + "-1", result.getResultDocuments().get(0).getFieldValue("id").getValue());
			// sorted by a *_s field
			query = provider.getQuery();
			query.setSortField("cat_s", true);
			// n_l >= 1 matches all three sample documents; bakery sorts before fruit, so -3 is
			// first.
			criteria = byTag(tag).addAnd().addCriterion(new NumberCriterion("n_l", "1", true, null, true, true));
			assertEquals(tag + "-3", query.query(criteria, 1, 0).getResultDocuments().get(0).getFieldValue("id").getValue());

			// FindProperty: tag and n >= 2
			FindProperty find = new FindProperty("tag_s", tag, CompareType.COMPARE_EQU);
			// tag AND n_l >= 2 keeps -2 and -3, hence a total of 2.
			find.append(new FindProperty("n_l", 2L, CompareType.COMPARE_GRT_EQU));
			assertEquals(2, provider.getQuery().query(find, 10, 0).getTotal());

			// query string with facets, date-range facets and highlighting
			query = provider.getQuery();
			query.switchFacet(true);
			query.addFacetFields("cat_s");
			// One-day buckets from DAY0 to DAY0 + 2 days: -1 and -2 fall in the DAY0 bucket, -3 in
			// the next one, but title_t:apple leaves -3 out.
			query.addDateRangeFacet("day_dt", DAY0, new Date(DAY0.getTime() + 2 * DAY), "+1DAY");
			query.addHighlightField("title_t");
			query.setHighlightSimplePre("[");
			query.setHighlightSimplePost("]");
			result = query.query("tag_s:" + tag + " AND title_t:apple", 10, 0);
			assertEquals(2, result.getTotal());
			assertEquals("[red [apple] pie]", result.getHighlights().get(tag + "-1").get("title_t").toString());
			assertEquals(2, count(result.getFieldFacetValue("cat_s"), "fruit"));
			// translateDate turns DAY0 into the term that labels the first date bucket, which
			// holds the two apples.
			assertEquals(2, count(result.getRangeFacetValue("day_dt"), FieldValue.translateDate(DAY0)));

			// the user is found by its properties
			assertEquals(1, provider.getQuery().query("tag_s:" + tag + " AND color_s:blue AND size_s:l", 10, 0).getTotal());

			// update fields, delete by id and by criteria
			indexer.updateField(tag + "-1", new FieldValue("cat_s", "sold"));
			// Only cat_s and n_l are sent for -2; a later assert checks that title_t survives the
			// update.
			indexer.updateFields(tag + "-2", Arrays.asList(new FieldValue("cat_s", "sold"), new FieldValue("n_l", 20L)));
			indexer.deleteDocument(tag + "-3");
			indexer.commit();
			// cat_s is now sold on -1 and -2, and -3 is deleted.
			result = provider.getQuery().query(byTag(tag).addAnd().addCriterion(new TextCriterion("cat_s", "sold")), 10, 0);
			assertEquals(2, result.getTotal());
			assertEquals("20", result.getResultDocument(tag + "-2").getFieldValue("n_l").getValue());
			assertEquals("green apple", result.getResultDocument(tag + "-2").getFieldValue("title_t").getValue());
			// -1, -2 and the user document remain.
			assertEquals(3, provider.getQuery().query(byTag(tag), 10, 0).getTotal());
		} finally {
			// Removes every document carrying the tag, the user's included; user.delete then
			// removes the row in the JDBC store.
			indexer.deleteDocument(byTag(tag));
			indexer.commit();
			user.delete();
		}
		// Runs only if the try block passed, and checks that the cleanup left nothing behind.
		assertEquals(0, provider.getQuery().query(byTag(tag), 10, 0).getTotal());
	}

	@Test
	public void twoBlockStartsInARow() throws Exception {
		String tag = "t" + System.nanoTime();
		SearchProvider provider = SearchFactory.getSearchProvider("searchProvider");
		Indexer indexer = provider.getIndexer();
		indexer.addDocuments(Arrays.asList(doc(tag + "-1", tag, "a", "x", 1, 1, 0), doc(tag + "-2", tag, "b", "x", 2, 1, 0)));
		indexer.commit();
		try {
			// tag AND ( ( n >= 2 ) )
			FindProperty find = new FindProperty("tag_s", tag, CompareType.COMPARE_EQU);
			find.appendBlockStart();
			find.appendBlockStart();
			find.append(new FindProperty("n_l", 2L, CompareType.COMPARE_GRT_EQU));
			find.appendBlockEnd();
			find.appendBlockEnd();
			// Only -2 has n_l >= 2, so the doubly nested block must be parsed as tag AND n_l >= 2
			// for the total to be 1.
			assertEquals(1, provider.getQuery().query(find, 10, 0).getTotal());
		} finally {
			indexer.deleteDocument(byTag(tag));
			indexer.commit();
		}
	}

	private static long count(List<FacetValue> values, String term) {
		assertNotNull(values);
		for (FacetValue v : values)
			if (term.equals(v.getTerm()))
				return v.getCount();
		// -1 for a missing term makes the caller's assertEquals fail with a readable value instead
		// of throwing.
		return -1;
	}

	@Test
	public void documentWithoutIdIsRefused() {
		// No setId, so addDocument must fail with ERR_DATA_NO_ID before reaching Solr.
		InputDocument doc = new InputDocument();
		doc.addField("tag_s", "noId");
		try {
			SearchFactory.getSearchProvider("searchProvider").getIndexer().addDocument(doc);
			fail();
		} catch (SearchException e) {
			assertEquals(SearchException.ErrorCode.ERR_DATA_NO_ID, e.getErrorCode());
		}
	}

	@Test
	public void zkHostFormReachesTheSolrCloud() {
		Globals.setProperty("database.cloudSearch.searchProviderClass", "solr");
		// The URL has no scheme, only host:port/solr/core; 9983 and b2c are SolrLauncher's default
		// ZooKeeper port and core.
		Globals.setProperty("database.cloudSearch.solr.indexServerURL", "127.0.0.1:9983/solr/b2c");
		String tag = "t" + System.nanoTime();
		SearchProvider provider = SearchFactory.getSearchProvider("cloudSearch");
		Indexer indexer = provider.getIndexer();
		indexer.addDocument(doc(tag, tag, "cloud", "x", 1, 1, 0));
		indexer.commit();
		assertEquals(1, provider.getQuery().query(byTag(tag), 10, 0).getTotal());
		indexer.deleteDocument(tag);
		indexer.commit();
		assertEquals(0, provider.getQuery().query(byTag(tag), 10, 0).getTotal());
	}
}
