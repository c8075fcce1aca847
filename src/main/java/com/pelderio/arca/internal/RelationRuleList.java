package com.pelderio.arca.internal;

/**
 * A list of relation rules.
 */
public class RelationRuleList {

    /**
     * The relation rules.
     */
    private RelationRule[] relationRuleArray;

    /**
     * The constructor.
     */
    public RelationRuleList() {
        super();
        // Starts as an empty array, never null, so size() is 0 before any add.
        relationRuleArray = new RelationRule[0];
    }

    /**
     * Add a new relation rule.
     */
    public void add(final RelationRule relationRule) {
        // Grows by exactly one each time and copies every existing element. Adding n rules copies
        // 0 + 1 + ... + (n - 1) elements, which is 3 for n = 3.
        RelationRule[] extendedRelationRuleArray = new RelationRule[relationRuleArray.length + 1];
        System.arraycopy(relationRuleArray, 0,
            extendedRelationRuleArray, 0, relationRuleArray.length);
        extendedRelationRuleArray[relationRuleArray.length] = relationRule;
        relationRuleArray = extendedRelationRuleArray;
    }

    /**
     * Fetches the Relation Rule at position i in the List.
     *
     * @return The Relation Rule.
     */
    public RelationRule get(final int i) {
        // Throws ArrayIndexOutOfBoundsException for i outside 0 to size() - 1.
        return relationRuleArray[i];
    }

    /**
     * True if the relations rules List is empty.
     *
     * @return true if the relations rules List is empty.
     */
    public boolean isEmpty() {
        if (size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Fetches the size of the list.
     *
     * @return The size of the list.
     */
    public int size() {
        return relationRuleArray.length;
    }

}
