/*
 * Wraps an array r of YouKuKeyWordsCompleteModel entries; r is null until assigned.
 */
package com.garvinix.fishertv.model;

public class YouKuKeyWordsListCompleteModel {
    public YouKuKeyWordsCompleteModel[] r;
}
