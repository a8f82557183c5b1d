/*
 * Adds seven string fields to the code, msg and AppToken inherited from BaseResult.
 */
package com.dranezo.model;

public class OrderNum extends BaseResult {
    public String beshipped;
    public String beevaluated;
    public String bereceived;
    public String bepaid;
    public String CheckPoints;
    public String IntegralCost;
    public String LyInfo;
}
