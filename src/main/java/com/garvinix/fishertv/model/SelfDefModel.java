/*
 * A user-defined channel: an id string, a name and a URL.
 */
package com.garvinix.fishertv.model;

/**
 * 自定义频道
 */
public class SelfDefModel {
    public String uuid;
    public String tv_name;
    public String tv_url;
}
