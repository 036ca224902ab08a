/*
 * Process-wide map from a page name to the live Weex activity showing it, kept in insertion order.
 * register finishes whatever was held under a name before replacing it, and unregister removes an
 * entry only while it still points at the caller. clear empties the map, which CrashHandler does
 * on an uncaught exception.
 */
package weex.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

import weex.activity.WeexBaseActivity;

public class ActivityRegistry {

    private static ActivityRegistry instance = new ActivityRegistry();
    private Map<String, WeexBaseActivity> activities = new LinkedHashMap<>();

    private ActivityRegistry() {

    }

    public static ActivityRegistry getInstance() {
        return instance;
    }

    public void register(String pageName, WeexBaseActivity activity) {
        if (activities.containsKey(pageName)) {
            // Example: register("A", b) after register("A", a) calls a.finish() and leaves b under
            // "A".
            getActivity(pageName).finish();
        }

        if (activities != null) {
            activities.put(pageName, activity);
        }
    }

    public void unregister(String pageName, WeexBaseActivity activity) {
        if (activities != null) {
            // Removes the name only while it still holds this activity, not a newer one put under it.
            if (activities.get(pageName) == activity) activities.remove(pageName);
        }
    }

    public WeexBaseActivity getActivity(String pageName) {
        return activities != null && activities.containsKey(pageName) ? activities.get(pageName) : null;
    }

    public void clear() {
        if (activities != null) {
            activities.clear();
        }
    }
}
