/*
 * Holds fixed build details: a build date string, a revision number, and major and minor version
 * numbers. Each is exposed through a getter.
 */
package com.lornelor.model;

import com.lornelor.util.VersionAbstract;

public class Version extends VersionAbstract {
	/** 编译日期 */
	private String build = "20180625";
	/** 编译版本号 */
	private int revision = 0x27f;
	/** 主版本号 */
	private int majorVersion = 1;
	/** 副版本号 */
	private int minorVersion = 2;

	public String getBuild() {
		return build;
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public int getRevision() {
		return revision;
	}

	/**
	 * Builds a Version and calls showVersion, which it inherits from VersionAbstract.
	 */
	public static void main(String[] args) {
		Version version = new Version();
		version.showVersion();
	}
}
