/*
 * Decides whether a NetworkInfo describes a usable connection: true only when it is non-null,
 * available, and connected or connecting.
 */
package jp.dordetia.android.visittoyama.util;

import android.net.NetworkInfo;

public class Network {

    public boolean CheckNetWork(NetworkInfo networkInfo) {

        // 接続情報あるかどうか
        if (networkInfo == null) return false;

        // 使用可能かどうか
        if (!networkInfo.isAvailable()) return false;

        // 接続済みか、接続中かどうか
        if (!networkInfo.isConnectedOrConnecting()) return false;

        return true;

    }
}
