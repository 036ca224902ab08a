// Stand-in for Realm's RealmObject (io.realm; Realm's native engine cannot run here): base class
// of the model classes kept in the in-process store of io.realm.Realm.
package io.realm;

public abstract class RealmObject {
}
