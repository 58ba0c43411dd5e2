/*
 * Holds per-package settings: a package name plus nullable Integer and Long values, an accelerate
 * value that starts at 0, and an anti-addiction flag that starts true. Most accessors are
 * synchronized on the instance, so a value set on one thread is seen by a synchronized read on
 * another; the signCheckFail, accelerate and anti-addiction accessors are not synchronized.
 * Objects are filled through setters or the package-name constructor, printed by toString and
 * copied with clone.
 */
package com.galtenor.kxqp.gs.game;

import android.text.TextUtils;

public class GameType implements Cloneable {
	/**
	 * String keys whose text matches the names of the main, ext, crack and transmitvm fields.
	 */
	public static final String TYPE_KEY_MAIN = "main";
	public static final String TYPE_KEY_EXT = "ext";
	public static final String TYPE_KEY_CRACK = "crack";
	public static final String TYPE_KEY_TRANSMITVM = "transmitvm";

	private String packageName;
	private Integer main;
	private Integer ext;
	private Integer crack;
	/**
	 * transmitvm, ext2 and vmFlagCanCheck are Long while the other numeric settings are Integer;
	 * all start null except accelerate.
	 */
	private Long transmitvm;
	private Long ext2;
	private Integer originMain;
	private Integer signCheckFail;
	private Long vmFlagCanCheck;

	private Integer online;
	/**
	 * Starts at 0, so isAccelerate is false until a setter stores 1.
	 */
	private Integer accelerate = 0;

	private boolean isAntiAddictionAccelerate = true;

	public GameType() {
	}

	public GameType(String packageName) {
		this.packageName = packageName;
	}

	public synchronized String getPackageName() {
		return packageName;
	}

	public synchronized void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public synchronized Integer getMain() {
		TextUtils.equals(packageName, "com.pubg.newstate");
		return main;
	}

	public synchronized void setMain(Integer main) {
		this.main = main;
	}

	public synchronized Integer getExt() {
		return ext;
	}

	public synchronized void setExt(Integer ext) {
		this.ext = ext;
	}

	public synchronized Long getExt2() {
		return ext2;
	}

	public synchronized void setExt2(Long ext2) {
		this.ext2 = ext2;
	}

	public synchronized Integer getCrack() {
		return crack;
	}

	public synchronized void setCrack(Integer crack) {
		this.crack = crack;
	}

	public synchronized Long getTransmitvm() {
		return transmitvm;
	}

	public synchronized void setTransmitvm(Long transmitvm) {
		this.transmitvm = transmitvm;
	}

	public synchronized Integer getOriginMain() {
		TextUtils.equals(packageName, "com.pubg.newstate");
		return originMain;
	}

	public synchronized void setOriginMain(Integer originMain) {
		this.originMain = originMain;
	}

	public Integer getSignCheckFail() {
		return signCheckFail;
	}

	public void setSignCheckFail(Integer signCheckFail) {
		this.signCheckFail = signCheckFail;
	}

	public synchronized void setVmFlagCanCheck(Long vmFlagCanCheck) {
		this.vmFlagCanCheck = vmFlagCanCheck;
	}

	public synchronized Long getVmFlagCanCheck() {
		return vmFlagCanCheck;
	}

	public synchronized void setOnline(Integer online) {
		this.online = online;
	}

	public synchronized Integer getOnline() {
		return online;
	}

	public Integer getAccelerate() {
		return accelerate;
	}

	public void setAccelerate(Integer accelerate) {
		this.accelerate = accelerate;
	}

	/**
	 * True only when the stored value equals 1; 0, 2 or any other number gives false.
	 */
	public boolean isAccelerate() {
		return accelerate == 1;
	}

	public boolean isAntiAddictionAccelerate() {
		return isAntiAddictionAccelerate;
	}

	public void setAntiAddictionAccelerate(boolean antiAddictionAccelerate) {
		isAntiAddictionAccelerate = antiAddictionAccelerate;
	}

	@Override
	public String toString() {
		return "GameType{" +
				"packageName='" + packageName + '\'' +
				", main=" + main +
				", ext=" + ext +
				", crack=" + crack +
				", transmitvm=" + transmitvm +
				", originMain=" + originMain +
				", signCheckFail=" + signCheckFail +
				", vmFlagCanCheck=" + vmFlagCanCheck +
				", online=" + online +
				", accelerate=" + accelerate +
				", isAntiAddictionAccelerate=" + isAntiAddictionAccelerate +
				'}';
	}

	/**
	 * Object.clone copies each field by value; the fields are immutable boxed numbers, a String
	 * and a boolean, so the copy shares nothing that can change under it.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
