/*
 * Holds a single fixed resource id.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2130903381;
    }
}
