/*
 * Builds a font query string step by step: the family name always comes first, and weight and
 * italic follow only when set.
 */
package com.ixvofen.pinreel;

/**
 * Query of a font request to the Google Fonts provider, e.g. "name=Lato&weight=700&italic=1.0".
 */
public class QueryBuilder {
    private final String familyName;
    /**
     * Boxed so that an unset weight or italic stays null and is left out; calling a with-method
     * again overwrites the earlier value.
     */
    private Integer weight;
    private Float italic;

    public QueryBuilder(String familyName) {
        this.familyName = familyName;
    }

    public QueryBuilder withWeight(int weight) {
        this.weight = weight;
        return this;
    }

    public QueryBuilder withItalic(float italic) {
        this.italic = italic;
        return this;
    }

    public String build() {
        StringBuilder query = new StringBuilder("name=").append(familyName);
        if (weight != null) {
            query.append("&weight=").append(weight);
        }
        if (italic != null) {
            // The float prints in Java's form, so withItalic(1) gives italic=1.0.
            query.append("&italic=").append(italic);
        }
        return query.toString();
    }
}
