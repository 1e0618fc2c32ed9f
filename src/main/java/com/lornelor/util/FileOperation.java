/*
 * Helpers for listing files and working with file names. listAllFile walks a directory tree
 * depth-first, collecting into one shared list. The static helpers split paths on either
 * separator. getIncludeExcludeFileFilter compiles each wildcard name into a regex once, when the
 * filter is built, and the filter then only runs matches against those compiled patterns.
 */
package com.lornelor.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 文件操作工具。
 */
public class FileOperation {
	public FileOperation() {
	}

	/**
	 * 列出目录下的文件
	 * 
	 * @param strDir
	 *            目录
	 * @param bRecursive
	 *            是否包含子目录中的文件
	 * @param objFilter
	 *            文件过滤器，只用于文件，不用于目录；null不过滤
	 * @return 文件的完整路径，没有文件时为空数组
	 */
	public String[] listAllFile(String strDir, boolean bRecursive, FileFilter objFilter) {
		List<String> lstFile = new ArrayList<String>();

		listAllFile(new File(strDir), bRecursive, objFilter, lstFile);
		return lstFile.toArray(new String[lstFile.size()]);
	}

	private void listAllFile(File objDir, boolean bRecursive, FileFilter objFilter, List<String> lstFile) {
		// listFiles returns null when the path is not a directory or cannot be read, so a missing
		// start directory gives an empty array rather than an error.
		File[] arrayFile = objDir.listFiles();

		if (arrayFile != null) {
			for (File objFile : arrayFile) {
				if (objFile.isDirectory()) {
					if (bRecursive) {
						listAllFile(objFile, bRecursive, objFilter, lstFile);
					}
				} else if (objFilter == null || objFilter.accept(objFile)) {
					lstFile.add(objFile.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * 返回路径中的文件名部分，“/”和“\”都作为分隔符
	 */
	public static String getFileNameFromStr(String strPath) {
		if (strPath == null) {
			return null;
		}
		// The later of the two separators wins, so mixed paths work, and with neither separator -1
		// + 1 = 0 keeps the whole string.
		return strPath.substring(Math.max(strPath.lastIndexOf('/'), strPath.lastIndexOf('\\')) + 1);
	}

	/**
	 * 返回文件扩展名，不含“.”；没有扩展名时返回空字符串
	 */
	public static String getFileExtFromStr(String strFileName) {
		String strName = getFileNameFromStr(strFileName);

		if (strName == null) {
			return "";
		}
		int nIndex = strName.lastIndexOf('.');

		// Only the name part is searched, so a dot in a directory name does not count; "a.tar.gz"
		// gives "gz" and ".profile" gives "profile".
		return nIndex >= 0 ? strName.substring(nIndex + 1) : "";
	}

	/**
	 * Characters not allowed in a file name on Windows or Unix (\ / : * ? " < > | and control
	 * characters) are replaced with '_', so the result is a single path element.
	 * 
	 * @return 合法的文件名，strFileName为null时返回null
	 */
	public static String getValidFileName(String strFileName) {
		if (strFileName == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder(strFileName.length());
		char ch;

		for (int n = 0; n < strFileName.length(); n++) {
			ch = strFileName.charAt(n);
			buf.append(ch < ' ' || "\\/:*?\"<>|".indexOf(ch) >= 0 ? '_' : ch);
		}
		return buf.toString();
	}

	/**
	 * Builds a filter from name lists. A name may use the wildcards * and ?, and case is ignored.
	 * An entry matching an exclude name is rejected, files and directories alike. Otherwise a
	 * directory is accepted, so that its contents are still examined, and a file is accepted when
	 * include is null or one of its names matches.
	 * 
	 * @param include
	 *            包含名称列表，null不限制
	 * @param exclude
	 *            排除名称列表，null不排除
	 */
	public static FileFilter getIncludeExcludeFileFilter(List<String> include, List<String> exclude) {
		final List<Pattern> lstInclude = toPatterns(include);
		final List<Pattern> lstExclude = toPatterns(exclude);

		return new FileFilter() {
			@Override
			public boolean accept(File objFile) {
				String strName = objFile.getName();

				// Exclude is checked first, so a name that appears in both lists is rejected.
				if (lstExclude != null && isMatch(lstExclude, strName)) {
					return false;
				}
				return objFile.isDirectory() || lstInclude == null || isMatch(lstInclude, strName);
			}
		};
	}

	private static List<Pattern> toPatterns(List<String> lstName) {
		if (lstName == null) {
			return null;
		}
		List<Pattern> lstPattern = new ArrayList<Pattern>(lstName.size());
		StringBuilder buf = new StringBuilder();

		for (String strName : lstName) {
			// Null and blank names are skipped. If every name is skipped, the include list is
			// empty rather than null, and then no file matches it.
			if (strName == null || (strName = strName.trim()).length() == 0) {
				continue;
			}
			buf.setLength(0);
			// The zero-width split makes each * or ? a part of its own and keeps the text between
			// them together. For example, "*.tx?" gives "*", ".tx" and "?".
			for (String strPart : strName.split("(?=[*?])|(?<=[*?])")) {
				if (strPart.equals("*")) {
					buf.append(".*");
				} else if (strPart.equals("?")) {
					buf.append('.');
				} else {
					buf.append(Pattern.quote(strPart));
				}
			}
			lstPattern.add(Pattern.compile(buf.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
		}
		return lstPattern;
	}

	private static boolean isMatch(List<Pattern> lstPattern, String strName) {
		for (Pattern objPattern : lstPattern) {
			// matches() requires the whole name to fit, so "*.txt" does not accept "a.txt.bak".
			if (objPattern.matcher(strName).matches()) {
				return true;
			}
		}
		return false;
	}
}
