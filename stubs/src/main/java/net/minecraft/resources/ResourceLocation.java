// Stand-in for Minecraft 1.20.1's ResourceLocation (host not available here): namespace:path with vanilla's checks.
package net.minecraft.resources;

public final class ResourceLocation {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // A bad namespace also throws IllegalArgumentException with this path message; Minecraft
        // throws ResourceLocationException naming the namespace or the path.
        if (!valid(namespace, "[a-z0-9_.-]*") || !valid(path, "[a-z0-9/._-]*"))
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        this.namespace = namespace.isEmpty() ? "minecraft" : namespace;
        this.path = path;
    }

    public ResourceLocation(String location) { this(ns(location), location.substring(location.indexOf(':') + 1)); }

    /** Called by the mod; vanilla 1.20.1 has only the constructor (this factory came in later versions). */
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }

    private static String ns(String location) {
        int i = location.indexOf(':');
        return i < 0 ? "minecraft" : location.substring(0, i);
    }

    private static boolean valid(String s, String regex) { return s != null && s.matches(regex); }

    public static ResourceLocation m_135820_(String location) {
        try {
            return new ResourceLocation(location);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String m_135827_() { return namespace; }
    public String m_135815_() { return path; }

    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
}
