/*
 * An identifier made of a namespace and a path; equality and hashing both go through the joined
 * "namespace:path" string.
 */
package net.minecraft;

/** Stand-in for Identifier: namespace and path. */
public final class class_2960 {
    private final String namespace;
    private final String path;

    /**
     * Accepts any strings without validation, unlike Minecraft's Identifier, which throws on
     * characters outside its allowed set.
     */
    public class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** of (1.21.1) */
    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
