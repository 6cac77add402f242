/*
 * Holds one user's account data: identity and token, binding flags, bound email, phone and
 * other-platform accounts, age and certification values, and cancellation info. Data is set field
 * by field through setters. Two setters take an int and store a boolean where only 1 counts as
 * true, and setLmdBind also writes a debug log line. Fields without an initializer read as null
 * until set, while the cancellation state and the two ta_ ids start at 0 or an empty string.
 */
package com.ug.sdk.data;

import android.util.Log;

public class UGUser {

	/**
	 * 用户uid
	 */
	private String uid;

	/**
	 * 用户姓名
	 */
	private String name;

	/**
	 * 用户登录账号
	 */
	private String loginName;

	/**
	 * 用户登录token
	 */
	private String token;
	/**
	 * 用户账号是否是游客
	 */
	private Integer isVisitor;
	
	/**
	 * 是否绑定，setIsBind 传入 1 表示已绑定
	 */
	private boolean isBind;

	/**
	 * 账号ID
	 */
	private String accountID;

	/**
	 * 是否邮箱绑定
	 */
	private Integer diffEmail;

	/**
	 * 邮箱验证状态
	 */
	private Integer emailVerified;

	/**
	 * 是否LMD绑定
	 */
	private boolean lmdBind;

	/**
	 * 绑定的LMD账号
	 */
	private String lmdAccount;

	/**
	 * 绑定的邮箱
	 */
	private String email;

	/**
	 * 绑定的手机号
	 */
	private String phone;

	/**
	 * 手机验证状态
	 */
	private Integer phoneVerified;

	/**
	 * 当前手机号是否已存在绑定的账号
	 */
	private Integer newAccount;

	/**
	 * 绑定的其他账号类型
	 */
	private Integer accountType;

	/**
	 * 绑定的其他账号
	 */
	private String otherAccount;

	/**
	 * 其他账号所注册的平台名称
	 */
	private String otherPlatName;
	/**
	 * 手机号前缀
	 */
	private String phonePrefix;

	/**
	 * 年龄信息
	 */
	private Integer age;
	/**
	 * 实名信息
	 */
	private Integer certification;

	/**
	 * 剩余时间
	 */
	private  String surplusTime;

	/**
	 * 注销状态
	 */
	private Integer logOff = 0;
	/**
	 * 注销结束时间戳
	 */
	private String logOffTimestamp = "";

	/**
	 * ta的设备id
	 */
	private String ta_distinct_id = "";
	/**
	 * ta的账号id
	 */
	private String ta_account_id = "";

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isBind() {
		return isBind;
	}

	/**
	 * Only 1 marks the user as bound; 0, 2 or -1 all store false.
	 */
	public void setIsBind(int isBind) {
		this.isBind = isBind == 1;
	}

	/**
	 * Returns the raw number stored by setIsVisitor, not a boolean, despite the is prefix.
	 */
	public int isVisitor() {
		return isVisitor;
	}

	public void setIsVisitor(int isVisitor) {
		this.isVisitor = isVisitor;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public Integer getDiffEmail() {
		return diffEmail;
	}

	public void setDiffEmail(Integer diffEmail) {
		this.diffEmail = diffEmail;
	}

	public Integer getEmailVerified() {
		return emailVerified;
	}

	public void setEmailVerified(Integer emailVerified) {
		this.emailVerified = emailVerified;
	}

	public String getLmdAccount() {
		return lmdAccount;
	}

	public void setLmdAccount(String lmdAccount) {
		this.lmdAccount = lmdAccount;
	}

	public boolean isLmdBind() {
		return lmdBind;
	}

	/**
	 * Follows the same 1-only rule as setIsBind. Each call also writes the resulting value to the
	 * debug log under the "UGSDK: " tag.
	 */
	public void setLmdBind(int lmdBind) {
		this.lmdBind = lmdBind == 1;
		if (this.lmdBind) {
			Log.d("UGSDK: ", "lmdBind = true");
		} else {
			Log.d("UGSDK: ", "lmdBind = false");
		}
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhonePrefix() {
		return phonePrefix;
	}

	public void setPhonePrefix(String phonePrefix) {
		this.phonePrefix = phonePrefix;
	}

	public Integer getPhoneVerified() {
		return phoneVerified;
	}

	public void setPhoneVerified(Integer phoneVerified) {
		this.phoneVerified = phoneVerified;
	}

	public Integer getNewAccount() {
		return newAccount;
	}

	public void setNewAccount(Integer newAccount) {
		this.newAccount = newAccount;
	}

	/**
	 * Returns the Integer from setAccountType as a primitive int.
	 */
	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(Integer accountType) {
		this.accountType = accountType;
	}

	public String getOtherAccount() {
		return otherAccount;
	}

	public void setOtherAccount(String otherAccount) {
		this.otherAccount = otherAccount;
	}

	public String getOtherPlatName() {
		return otherPlatName;
	}

	public void setOtherPlatName(String otherPlatName) {
		this.otherPlatName = otherPlatName;
	}
	
	/**
	 * True when the stored account type equals type, e.g. stored 3 and type 3; the two are
	 * compared as ints after unboxing.
	 */
	public boolean GetBindAccountType(int type){
		if(accountType == type){
			return true;
		}else{
			return false;
		}
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Integer getCertification() {
		return certification;
	}

	public void setCertification(Integer certification) {
		this.certification = certification;
	}

	public String getSurplusTime() {
		return surplusTime;
	}

	public void setSurplusTime(String surplusTime) {
		this.surplusTime = surplusTime;
	}

	/**
	 * Reads 0 until setLogOff is called, since the field starts at 0.
	 */
	public Integer getLogOff() {
		return logOff;
	}

	public void setLogOff(Integer logOff) {
		this.logOff = logOff;
	}

	public String getLogOffTimestamp() {
		return logOffTimestamp;
	}

	public void setLogOffTimestamp(String logOffTimestamp) {
		this.logOffTimestamp = logOffTimestamp;
	}

	/**
	 * Stores into ta_distinct_id; getDid returns "" until this is called.
	 */
	public void setDid(String did){
		this.ta_distinct_id=did;
	}

	public String getDid(){
		return this.ta_distinct_id;
	}

	/**
	 * Stores into ta_account_id; getAid returns "" until this is called.
	 */
	public void setAid(String id){
		this.ta_account_id=id;
	}

	public String getAid(){
		return this.ta_account_id;
	}

}
