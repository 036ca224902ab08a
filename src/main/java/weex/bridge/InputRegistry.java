/*
 * Singleton map from a string key to a WyInput component, so native code can reach an input by
 * name, as WeexMainActivity does for "plateNumber".
 */
package weex.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import weex.component.WyInput;

public class InputRegistry {

    private static InputRegistry instance;
    private Map<String, WyInput> inputs = new ConcurrentHashMap<>();

    private InputRegistry() {

    }

    public static InputRegistry getInstance() {
        if (instance == null) {
            instance = new InputRegistry();
        }
        return instance;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so both arguments must be non-null; an entry
     * already under the key is replaced.
     */
    public void register(String key, WyInput input) {
        if (inputs != null) {
            inputs.put(key, input);
        }
    }

    public void unregister(String key) {
        if (inputs != null) {
            inputs.remove(key);
        }
    }

    public WyInput getInput(String key) {
        return inputs != null && inputs.containsKey(key) ? inputs.get(key) : null;
    }
}
