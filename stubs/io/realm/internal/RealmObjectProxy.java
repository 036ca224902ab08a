// Stand-in for Realm's RealmObjectProxy (the type of Realm-generated managed proxies; the engine
// cannot run here, so no object is ever one).
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
