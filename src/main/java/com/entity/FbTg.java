/*
 * Mutable bean of eleven String fields, each with a plain getter and setter and no validation or
 * conversion, so numeric or date-like values such as price_min and work_date_end stay raw text and
 * read back null until set.
 */
package com.entity;

public class FbTg {
/**
 * uid 发布者的id
 */
private String uid;
private String yaoqiu;
private String image;
private String setWorkTime;
private String huodongfang;
/**
 * Held as text; a caller that needs a number must parse it and handle null or malformed values
 * itself.
 */
private String price_min;
private String work_address;
private String user_type;
private String type;
/**
 * Stored exactly as given; no ordering against setWorkTime or any other field is checked.
 */
private String work_date_end;


public String getWork_date_end() {
	return work_date_end;
}
public void setWork_date_end(String work_date_end) {
	this.work_date_end = work_date_end;
}
public String getType() {
	return type;
}
public void setType(String type) {
	this.type = type;
}
public String getUser_type() {
	return user_type;
}
public void setUser_type(String user_type) {
	this.user_type = user_type;
}
public String getWork_address() {
	return work_address;
}
public void setWork_address(String work_address) {
	this.work_address = work_address;
}
public String getPrice_min() {
	return price_min;
}
public void setPrice_min(String price_min) {
	this.price_min = price_min;
}
public String getHuodongfang() {
	return huodongfang;
}
public void setHuodongfang(String huodongfang) {
	this.huodongfang = huodongfang;
}
public String getImage() {
	return image;
}
public void setImage(String image) {
	this.image = image;
}
public String getYaoqiu() {
	return yaoqiu;
}
public void setYaoqiu(String yaoqiu) {
	this.yaoqiu = yaoqiu;
}
public String getUid() {
	return uid;
}
public void setUid(String uid) {
	this.uid = uid;
}
public String getSetWorkTime() {
	return setWorkTime;
}
public void setSetWorkTime(String setWorkTime) {
	this.setWorkTime = setWorkTime;
}
/**
 * 联系电话
 */
private String dianhua;
public String getDianhua() {
	
	return dianhua;
}
public void setDianhua(String dianhua) {
	this.dianhua = dianhua;
}

	
}
