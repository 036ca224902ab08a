/*
 * Eagerly created singleton that holds JavaScript callbacks by string key, so a callback
 * registered in one place can be fetched and invoked later from another.
 */
package weex.bridge;

import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;

public class CallbackRegistry {

    private static CallbackRegistry instance= new CallbackRegistry();
    private HashMap<String,JSCallback> callbacks=new HashMap<String, JSCallback>();

    private CallbackRegistry(){

    }

    public static CallbackRegistry getInstance(){
        return instance;
    }

    /**
     * A later register with the same key replaces the earlier callback, and getCallback returns
     * null for an unknown key.
     */
    public void register(String key,JSCallback callback){
        callbacks.put(key,callback);
    }

    public JSCallback getCallback(String key){
        return callbacks.get(key);
    }


}
