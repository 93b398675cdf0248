/*
 * Resolves host names for OkHttp by asking HttpDNS first and falling back to the system resolver.
 * When HttpDNS.getAddressesByName yields no entries, InetAddress.getAllByName does the lookup.
 * Otherwise each returned string becomes an InetAddress, so a host name that HttpDNS hands back as
 * its fallback is itself resolved by the system.
 */
package com.zaldenix.game.network.util;

import com.zaldenix.game.util.Utils;
import com.squareup.okhttp.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DydOkHttpNetwork implements Dns {

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {


        List<InetAddress> addresses = null;
        // Checked before the HttpDNS call so a null host fails as UnknownHostException, the
        // exception the Dns interface declares.
        if (host == null) throw new UnknownHostException("host == null");

        String[] ips = HttpDNS.getAddressesByName(host);

        // 如果拿不到ip,那么就说明 httpdns无法返回,从本地获取
        if (Utils.isArrayEmpty(ips)) {
            addresses = Arrays.asList(InetAddress.getAllByName(host));
            return addresses;
        } else {
            addresses = new ArrayList<>();

            // 全部取出
            for (int i = 0; i < ips.length; i++) {
                addresses.add(InetAddress.getByName(ips[i]));
            }
        }

        return addresses;
    }
}
