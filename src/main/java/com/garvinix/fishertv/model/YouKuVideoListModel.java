/*
 * Pairs a count, total, with a list of YouKuVideoModel videos; videos is null until assigned.
 */
package com.garvinix.fishertv.model;

import java.util.List;

public class YouKuVideoListModel {
    public int total;
    public List<YouKuVideoModel> videos;
}
