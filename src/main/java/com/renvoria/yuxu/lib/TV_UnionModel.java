package com.renvoria.yuxu.lib;

public class TV_UnionModel {
	public TV_UnionModel(String tvname, String url, String tv_description,
			int iconresource,String apkName) {
		super();
		this.tvname = tvname;
		this.url = url;
		this.tv_description = tv_description;
		this.iconresource = iconresource;
		this.apkName =  apkName;
	}
	
	public String tvname;
	public String url;
	public String tv_description;
	public int iconresource;
	public String apkName;
}
