/*
 * Describes one recorded user activity: the user it was for and the user who acted, that user's
 * role, the activity type, a reason, the source IP address and when it happened. It does no
 * checking and links no fields.
 */
package com.evsaro.form.ui;

import java.util.Date;

public class UserActivitiesForm 
{
	/**
	 * Integer, so null until assigned.
	 */
	private Integer id;
	private String forUserID;
	private String activityType;
	/**
	 * activityDate and actDate are independent, so filling only the Date leaves getActDate null.
	 * The Date is stored and returned by reference, so changing it elsewhere changes this form.
	 */
	private Date activityDate;
	private String actDate;
	private String reasonDesc;
	private String fromIpAddr;
	private String byUserID;
	private String byUserRole;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}	
	
	public String getByUserRole() {
		return byUserRole;
	}
	public void setByUserRole(String byUserRole) {
		this.byUserRole = byUserRole;
	}
	public String getForUserID() {
		return forUserID;
	}
	public void setForUserID(String forUserID) {
		this.forUserID = forUserID;
	}
	public String getByUserID() {
		return byUserID;
	}
	public void setByUserID(String byUserID) {
		this.byUserID = byUserID;
	}
	public String getFromIpAddr() {
		return fromIpAddr;
	}
	public void setFromIpAddr(String fromIpAddr) {
		this.fromIpAddr = fromIpAddr;
	}
	public String getReasonDesc() {
		return reasonDesc;
	}
	public void setReasonDesc(String reasonDesc) {
		this.reasonDesc = reasonDesc;
	}
	public String getActDate() {
		return actDate;
	}
	public void setActDate(String actDate) {
		this.actDate = actDate;
	}
	public String getActivityType() {
		return activityType;
	}
	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}
	public Date getActivityDate() {
		return activityDate;
	}
	public void setActivityDate(Date activityDate) {
		this.activityDate = activityDate;
	}
	
	 
	
}
