/*
 * Pairs a count, total, with a list of YouKuProgramModel shows; shows is null until assigned.
 */
package com.garvinix.fishertv.model;

import java.util.List;

public class YouKuProgramListModel {
    public int total;
    public List<YouKuProgramModel> shows;
}
