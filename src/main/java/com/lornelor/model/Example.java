/*
 * Runs a command-line round trip against the provider named defaultProvider, with every manager
 * taken from ModelFactory for that provider. It creates a user, a top-level catalog owned by that
 * user, and a data record in that catalog, then finds each one again. It then deletes them in
 * reverse order and checks that they are gone. Any failed check prints the relevant error message
 * and exits with status 1; success exits with 0.
 */
package com.lornelor.model;

import com.lornelor.model.catalog.Catalog;
import com.lornelor.model.catalog.CatalogMgr;
import com.lornelor.model.data.Data;
import com.lornelor.model.data.DataMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * 示例：从ModelFactory取得MongoDB提供者defaultProvider的管理器，建立、查找并删除一个用户、一个类别和一条数据。
 * 
 * <pre>
 * java -Db2c.home=run -cp "target/classes:target/lib/*" com.lornelor.model.Example
 * </pre>
 */
public class Example {
	public static void main(String[] args) {
		String providerName = "defaultProvider";
		// The time suffix makes the login name and the tag unique for each run, so leftovers from
		// earlier runs do not collide and the find below can expect exactly one match.
		String name = "example" + System.currentTimeMillis();

		// 用户：建立，按登录名查找并校验密码
		UserMgr userMgr = ModelFactory.getUserMgr(providerName);
		User user = userMgr.createUser(name, "secret", "示例用户");
		check(user != null, userMgr.getErrorMessage());
		User found = userMgr.getUser(name);
		check(found != null && found.checkPassword("secret"), userMgr.getErrorMessage());
		System.out.println("用户：" + found);

		// 类别：建立顶级类别，按ID查找
		CatalogMgr catalogMgr = ModelFactory.getCatalogMgr(providerName);
		Catalog catalog = catalogMgr.create("示例类别", user.getObjectId(), null, null, 0, -1);
		check(catalog != null, catalogMgr.getErrorMessage());
		check(catalogMgr.get(catalog.getObjectId()) != null, catalogMgr.getErrorMessage());
		System.out.println("类别：" + catalog);

		// 数据：建立在类别中，按属性查找
		DataMgr dataMgr = ModelFactory.getDataMgr(providerName);
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("tag", name);
		Data data = dataMgr.create("示例数据", user.getObjectId(), catalog.getObjectId(), props);
		check(data != null, dataMgr.getErrorMessage());
		FindResult<Data> result = dataMgr.find(new FindProperty("tag", name, FindProperty.CompareType.COMPARE_EQU), null, true, 1, 0);
		check(result.size() == 1, dataMgr.getErrorMessage());
		System.out.println("数据：" + result.iterator().next() + " 类别中的数据数：" + catalog.findData().size());

		// 删除
		check(data.delete(), data.getErrorMessage());
		check(catalog.delete(), catalog.getErrorMessage());
		check(user.delete(), user.getErrorMessage());
		check(dataMgr.get(data.getObjectId()) == null && userMgr.getUser(name) == null, "删除后仍能找到");
		System.out.println("已删除");
		System.exit(0);
	}

	private static void check(boolean isOK, String errorMessage) {
		if (!isOK) {
			System.err.println("失败：" + errorMessage);
			System.exit(1);
		}
	}
}
