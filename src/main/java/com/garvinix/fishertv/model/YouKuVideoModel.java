/*
 * One YouKu video as public fields; duration is a float.
 */
package com.garvinix.fishertv.model;

/**
 * 优酷视频
 */
public class YouKuVideoModel {
    public String id;
    public String title;
    public String thumbnail;
    public String published;
    public float duration;
}
