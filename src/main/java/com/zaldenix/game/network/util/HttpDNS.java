/*
 * Resolves host names through an HTTP DNS service and caches the answers per host.
 * getAddressByName and getAddressesByName look in m_dnscache, and on a miss or an expired entry
 * they call getips. getips queries the service URL, encrypting the host and decrypting the reply
 * for hosts that ifUsingEnterprise accepts. It leaves the cache lifetime in the static ttl, which
 * the caller reads right after to set the entry's expiry, so the two steps belong together; the
 * public methods are synchronized on the class, which serializes that pairing and every cache
 * access.
 */
package com.zaldenix.game.network.util;

import com.zaldenix.game.util.Hex;
import com.zaldenix.game.util.Utils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.SecretKeySpec;

public class HttpDNS {
    private static final String id = "YOUR_ID";
    private static final String key_str = "YOUR_KEY";

    private static final String m_httpdns_url = "http://119.29.29.29/d?dn=";

    private static final boolean useDefaultTTl = false;
    /**
     * 20 * 60 * 1000 = 1,200,000 ms; used unchanged when a reply carries no usable ttl, and before
     * the 80% cut when the reply's ttl is 0.
     */
    private static long m_defaultTTL = 20 * 60 * 1000;//默认20分钟

    /**
     * Lifetime in ms produced by the latest getips call; this is shared static state that the
     * caller reads to compute expireTime.
     */
    private static long ttl = 0;

    /**
     * Maps each host to its cached answer; it is a plain HashMap, so access goes only through the
     * synchronized methods.
     */
    private static HashMap<String, CacheEntity> m_dnscache = new HashMap<String, CacheEntity>();

    /**
     * Built once at class load and shared by encrypt and decrypt.
     */
    private static SecretKeySpec key;

    private static OkHttpClient mOkHttpClient;

    static {
        try {
            key = new javax.crypto.spec.SecretKeySpec(key_str.getBytes("utf-8"), "DES");
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this only fails class loading if that ever stopped
            // holding.
            throw new AssertionError(e);
        }
    }


    /**
     * Created lazily on the first getips call; the 2-second connect, write and read timeouts bound
     * how long a slow resolver can stall, and redirects stay unfollowed so getips can detect them.
     */
    private static void initialOkHttpClient() {
        mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setConnectTimeout(2L, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(2L, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(2L, TimeUnit.SECONDS);
        mOkHttpClient.setFollowRedirects(false);
    }

    public static synchronized boolean clear() {
        m_dnscache.clear();
        return true;
    }

    public static synchronized String getAddressByName(String host) {
        CacheEntity cached = m_dnscache.get(host);
        String[] ips = null;
        // Refetches when the entry is absent or once the current time reaches expireTime; on a
        // failed refetch it returns null and any stale entry stays in the map.
        if (cached == null || System.currentTimeMillis() >= cached.expireTime) {
            ips = getips(host);
            if (Utils.isArrayEmpty(ips)) {
                return null;
            }
            final long current = System.currentTimeMillis();
            // Expiry is now plus the ttl that getips has just set; for example, a reply ttl of 300
            // s gives now + 240,000 ms.
            CacheEntity entry = new CacheEntity(current, ttl + current, ips);
            m_dnscache.put(host, entry);
        } else {
            ips = cached.getIps();
        }
        if (Utils.isArrayEmpty(ips)) {
            return null;
        } else {
            // Math.random() is in [0,1), so the index stays in bounds: with 3 IPs, 0.99 * 3 = 2.97
            // becomes 2.
            int index = (int) (Math.random() * ips.length);
            return ips[index];
        }
    }

    /**
     * One cached answer: the addresses and the absolute time in ms at which they expire.
     */
    static class CacheEntity {
        private long timestamp;
        private long expireTime;
        private String[] ips;

        public CacheEntity(long timestamp, long expireTime, String[] ips) {
            this.timestamp = timestamp;
            this.expireTime = expireTime;
            this.ips = ips;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String[] getIps() {
            return ips;
        }

        public long getExpireTime() {
            return expireTime;
        }
    }

    /**
     * Follows the same cache rule as getAddressByName but returns the whole array, which is the
     * cached array itself rather than a copy.
     */
    public static synchronized String[] getAddressesByName(String host) {
        String[] ips;
        CacheEntity cached = m_dnscache.get(host);
        if (cached == null || System.currentTimeMillis() >= cached.expireTime) {
            ips = getips(host);
            final long current = System.currentTimeMillis();
            if (Utils.isArrayEmpty(ips)) return null;
            CacheEntity entry = new CacheEntity(current, ttl + current, ips);
            m_dnscache.put(host, entry);/*保存到本地缓存*/
        } else {
            ips = cached.getIps();
        }
        return ips;
    }

    private static String[] getips(String host) {// 发起 httpdns 请求, 企业域名加密传输
        if (Utils.isNull(host)) {
            return null;
        }
        // Trimmed so the query and the host returned on fallback carry no surrounding whitespace.
        host = host.trim();

        boolean isEnterprise = ifUsingEnterprise(host);// 是否是企业
        String url;
        String rspString;

        // The system property dyd.httpdns, when set, replaces the built-in service URL; the host
        // or its encrypted form is appended directly after it.
        String httpdnsUrl = System.getProperty("dyd.httpdns", m_httpdns_url);
        if (isEnterprise) {
            url = httpdnsUrl + encrypt(host);// 加密传输
        } else {
            url = httpdnsUrl + host;// 明文传输
        }

        url += "&ttl=1";// 要求返回ttl

        // Reset on every call so that paths returning the host itself leave the full 1,200,000 ms
        // default, without the 80% cut below.
        ttl = m_defaultTTL;// 先设置一个默认值


        if (mOkHttpClient == null) {
            initialOkHttpClient();
        }

        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = null;
        try {
            response = mOkHttpClient.newCall(request).execute();
            // The body is closed to release the connection, and the host is returned so
            // DydOkHttpNetwork hands it to the system resolver.
            if (response.isRedirect()) {
                // 重定向时返回原host
                response.body().close();
                return new String[]{host};
            }
            rspString = response.body().string();

            if (Utils.isNull(rspString)) {
                return new String[]{host};// 空,先返回原host
            }
            rspString = rspString.trim();

            if (isEnterprise) {
                rspString = decrypt(rspString);// 解密
                if (Utils.isNull(rspString)) {
                    return new String[]{host};// 空,先返回原host
                }
            }


            if (!rspString.contains(",")) {
                return new String[]{host};// 没有","
            } else {
                String[] r = rspString.split(",");// 解析
                if (r.length != 2) {
                    return new String[]{host};// 数组长度不为2
                }
                rspString = r[0];// 先只需要ip的信息即可

                // A non-numeric ttl throws NumberFormatException, which is caught below, so the
                // call returns null.
                ttl = Long.valueOf(r[1]);// 时间单位是秒

                // Worked through: 300 becomes 300,000 ms, then 240,000 after the 80% cut; 0
                // becomes the 1,200,000 default, then 960,000. The *= with 0.8 truncates the
                // product back to a long.
                ttl *= 1000;// 统统用毫秒.

                if (ttl == 0) {// ttl为0时使用默认的20分钟
                    ttl = m_defaultTTL;
                }

                // 本地缓存的过期时间取ttl的80%
                ttl *= 0.8;

                if (rspString.contains(";")) {// 多ip拆解
                    return rspString.split(";");
                } else {// 单ip直接放
                    return new String[]{rspString.trim()};
                }
            }
        } catch (IOException | NumberFormatException e) {
            // A network failure or a bad ttl ends here and yields null, so callers cache nothing
            // and return null.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Plain suffix match against two strings; any host ending with either is sent encrypted.
     */
    private static boolean ifUsingEnterprise(String host) {
        if (!Utils.isNull(host)) {
            String legalHost = "app.example";
            if (host.endsWith(legalHost)) {
                return true;
            }
            legalHost = "app-cn.example";
            if (host.endsWith(legalHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Encrypts the UTF-8 host with the shared DES key (ECB, PKCS5 padding), hex-encodes it and
     * appends the id parameter to form the rest of the query; returns null on any failure.
     */
    private static String encrypt(String domain) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
            byte[] bt = cipher.doFinal(domain.getBytes("utf-8"));
            return Hex.encodeHexString(bt) + "&id=" + id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reverses encrypt: hex-decodes the reply, decrypts it with the same key and mode, and builds
     * the string with the platform default charset. It returns null on any failure, which getips
     * then checks with Utils.isNull before falling back to the host.
     */
    private static String decrypt(String data) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
            byte[] bt = cipher.doFinal(Hex.decodeHex(data.toCharArray()));
            return new String(bt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
