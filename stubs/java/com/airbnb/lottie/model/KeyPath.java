// Stand-in for com.airbnb.lottie.model.KeyPath of the project's Lottie fork (its keys are public there).
package com.airbnb.lottie.model;

import java.util.Arrays;
import java.util.List;

/**
 * A path of layer and content names. "*" matches one name, "**" any number of names.
 */
public class KeyPath {
    public final List<String> keys;

    public KeyPath(String... keys) {
        this.keys = Arrays.asList(keys);
    }

    /** Whether this path, read as a pattern, matches the given names from the layer down. */
    public boolean matches(List<String> path) {
        return matches(0, path, 0);
    }

    private boolean matches(int k, List<String> path, int p) {
        if (k == keys.size()) {
            return p == path.size();
        }
        String key = keys.get(k);
        if (key.equals("**")) {
            return matches(k + 1, path, p) || (p < path.size() && matches(k, path, p + 1));
        }
        return p < path.size() && (key.equals("*") || key.equals(path.get(p))) && matches(k + 1, path, p + 1);
    }

    @Override
    public String toString() {
        return "KeyPath{keys=" + keys + "}";
    }
}
