/*
 * Holds one string field, c, as an element of YouKuKeyWordsListCompleteModel.r.
 */
package com.garvinix.fishertv.model;

public class YouKuKeyWordsCompleteModel {
    public String c;
}
