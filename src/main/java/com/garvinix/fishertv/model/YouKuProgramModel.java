/*
 * One YouKu programme as plain public fields. Being Serializable, the whole object can be put into
 * an Intent or a Bundle.
 */
package com.garvinix.fishertv.model;

import java.io.Serializable;

/**
 * 优酷节目
 */
public class YouKuProgramModel implements Serializable {
    public String id;
    public String name;
    public String poster;
    public String showcategory;
    public String area;
    public String published;
    public int completed;
    public int episode_count;
    public int episode_updated;
    public float score;
}
