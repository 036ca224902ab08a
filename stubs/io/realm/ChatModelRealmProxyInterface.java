// Stand-in for the accessor interface Realm's annotation processor generates for ChatModel
// (io.realm; Realm's build tools and engine cannot run here).
package io.realm;

public interface ChatModelRealmProxyInterface {
    String realmGet$data();

    String realmGet$from();

    String realmGet$hashValue();

    long realmGet$id();

    boolean realmGet$isShowTime();

    long realmGet$receiptTime();

    long realmGet$sendTime();

    int realmGet$sourceType();

    int realmGet$status();

    String realmGet$text();

    String realmGet$to();

    String realmGet$token();

    int realmGet$type();

    void realmSet$data(String data);

    void realmSet$from(String from);

    void realmSet$hashValue(String hashValue);

    void realmSet$id(long id);

    void realmSet$isShowTime(boolean isShowTime);

    void realmSet$receiptTime(long receiptTime);

    void realmSet$sendTime(long sendTime);

    void realmSet$sourceType(int sourceType);

    void realmSet$status(int status);

    void realmSet$text(String text);

    void realmSet$to(String to);

    void realmSet$token(String token);

    void realmSet$type(int type);
}
