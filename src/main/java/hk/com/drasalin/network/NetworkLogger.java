package hk.com.drasalin.network;

public class NetworkLogger {

    // Intentionally a no-op.
    public static void printMessageIfDebug(String message){
    }

}
