/*
 * Immutable pair of flags: whether something may only be used combined, and whether it may be
 * combined with itself. toString renders them as {CombinedOnly=..., SelfCombinable=...}.
 */
package com.pelderio.arca.internal;

public class CombinabilityInfo {
  private boolean combinedOnly;
  private boolean selfCombinable;

  public CombinabilityInfo(boolean combinedOnly, boolean selfCombinable) {
    this.combinedOnly = combinedOnly;
    this.selfCombinable = selfCombinable;
  }

  public boolean isCombinedOnly() {
    return combinedOnly;
  }

  public boolean isSelfCombinable() {
    return selfCombinable;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("{CombinedOnly="); sb.append(combinedOnly);
    sb.append(", SelfCombinable="); sb.append(selfCombinable);
    sb.append("}");
    return sb.toString();
  }
}
