/*
 * Base for version holders: subclasses supply the build, major, minor and revision values, and
 * showVersion prints them to standard output.
 */
package com.lornelor.util;

/**
 * 版本信息，子类给出编译日期和版本号。
 */
public abstract class VersionAbstract {
	public VersionAbstract() {
	}

	/** @return 编译日期 */
	public abstract String getBuild();

	/** @return 主版本号 */
	public abstract int getMajorVersion();

	/** @return 副版本号 */
	public abstract int getMinorVersion();

	/** @return 编译版本号 */
	public abstract int getRevision();

	/**
	 * 在标准输出上显示版本信息。
	 */
	public void showVersion() {
		// Prints three lines, with major and minor joined as "major.minor".
		System.out.println("Version: " + getMajorVersion() + "." + getMinorVersion());
		System.out.println("Build: " + getBuild());
		System.out.println("Revision: " + getRevision());
	}
}
