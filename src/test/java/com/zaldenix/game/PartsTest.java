/*
 * Exercises the lower-level pieces the SDK's flows depend on: the builder's key checks, HTTPDNS
 * lookups with their cache and fallbacks, JsonUtils and SuccessListener parsing, ConfigStore's
 * encrypted preferences and system-property config, the AIDL stubs and proxies, and ID-number
 * validation. The tests share the game activity and local server inherited from SdkTestBase.
 * HttpDNS keeps process-wide state, so the DNS test clears its cache before and after. Most checks
 * call a method directly and assert on its return value; the AIDL test routes calls through a
 * binder wrapper so that arguments cross a Parcel.
 */
package com.zaldenix.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alibaba.fastjson.TypeReference;
import com.alipay.apmobilesecuritysdk.config.ConfigStore;
import com.zaldenix.aidl.IGameCallback;
import com.zaldenix.aidl.IGameMethod;
import com.zaldenix.game.api.DydGameApi;
import com.zaldenix.game.entity.impl.DydPlayerModel;
import com.zaldenix.game.network.SuccessListener;
import com.zaldenix.game.network.model.FriendModel;
import com.zaldenix.game.network.model.JsonData;
import com.zaldenix.game.network.model.ListJsonDataModel;
import com.zaldenix.game.network.util.DydOkHttpNetwork;
import com.zaldenix.game.network.util.HttpDNS;
import com.zaldenix.game.util.IDVerify;
import com.zaldenix.game.util.JsonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The parts the jobs rest on: HttpDNS, JsonUtils, ConfigStore, the AIDL classes, IDVerify. */
public class PartsTest extends SdkTestBase {

    @Test
    public void builderRefusesAMissingAppKeyOrSecret() {
        // Each row is an app key and a secret: a zero key with a real secret, then a real key with
        // a blank secret. create() must throw IllegalArgumentException for both, and fail() runs
        // only if it returns normally.
        for (Object[] keys : new Object[][]{{0L, "secret"}, {10001L, " "}}) {
            try {
                new DydGameApi.Builder(game, (Long) keys[0], (String) keys[1]).create();
                fail("accepted " + Arrays.toString(keys));
            } catch (IllegalArgumentException expected) {
                // the game must pass the app key and secret it was given
            }
        }
    }

    @Test
    public void httpDnsPlainAndEnterpriseAnswersCacheAndFallbacks() throws Exception {
        // HttpDNS keeps answers in a static cache, so it is emptied first to keep earlier tests'
        // entries from answering here.
        HttpDNS.clear();
        try {
            // The local server's DNS endpoint answers with the loopback address, returned as a
            // one-element array.
            assertArrayEquals(new String[]{"127.0.0.1"}, HttpDNS.getAddressesByName("plain.example"));
            // names under app.example go DES-encrypted with &id=, and the answer is decrypted
            assertEquals("127.0.0.1", HttpDNS.getAddressByName("game.app.example"));
            // DydOkHttpNetwork.lookup goes through the same HttpDNS answers and turns them into
            // InetAddress objects.
            assertEquals("127.0.0.1", new DydOkHttpNetwork().lookup("plain.example").get(0).getHostAddress());
            // HTTPDNS down: cached answers (TTL 60 s) still serve, new names get none
            System.setProperty("dyd.httpdns", "http://127.0.0.1:1/d?dn=");
            // HTTPDNS now points at loopback port 1, where the test expects no answer, so only
            // names cached above still resolve.
            assertEquals("127.0.0.1", HttpDNS.getAddressByName("plain.example"));
            assertArrayEquals(new String[]{"127.0.0.1"}, HttpDNS.getAddressesByName("game.app.example"));
            // A name that was never cached has no fallback inside HttpDNS, so the lookup returns
            // null.
            assertNull(HttpDNS.getAddressesByName("other.example"));
            // ... and DydOkHttpNetwork asks the system resolver instead
            assertTrue(new DydOkHttpNetwork().lookup("localhost").get(0).isLoopbackAddress());
            // an empty answer gives the name itself, which DydOkHttpNetwork then resolves
            HttpDNS.clear();
            // Queries now reach the local server through this URL, which gives the empty answer
            // checked below.
            System.setProperty("dyd.httpdns", "http://127.0.0.1:" + server.port() + "/d?none=");
            // With the empty answer, the array holds the queried name, localhost, rather than an
            // address.
            assertArrayEquals(new String[]{"localhost"}, HttpDNS.getAddressesByName("localhost"));
            assertTrue(new DydOkHttpNetwork().lookup("localhost").get(0).isLoopbackAddress());
        } finally {
            // The cache is cleared again so these answers do not reach later tests.
            HttpDNS.clear();
        }
    }

    @Test
    public void jsonUtilsParsesTypedDataAndMalformedRepliesGo409() throws Exception {
        // One friend object, reused below in single, list and repeated forms.
        String friend = "{\"userId\":\"7\",\"nickName\":\"Ann\",\"hasInvited\":true}";
        // The anonymous TypeReference subclass keeps the generic type, so data becomes a
        // FriendModel rather than a plain map.
        JsonData<FriendModel> reply = JsonUtils.parseNetworkResponse(
                "{\"code\":200,\"message\":\"ok\",\"data\":" + friend + "}", new TypeReference<JsonData<FriendModel>>() {
                });
        assertEquals(200, reply.getCode());
        assertTrue(reply.getData().isHasInvited());
        DydPlayerModel player = JsonUtils.parseJson("{\"token\":\"t\",\"userType\":101}", DydPlayerModel.class);
        assertTrue(player.isUserVisitor());
        // getType() passes the bare java.lang.reflect.Type to the overload that takes one.
        List<FriendModel> friends = JsonUtils.parseJson("[" + friend + "]", new TypeReference<List<FriendModel>>() {
        }.getType());
        assertEquals("Ann", friends.get(0).getNickName());
        // Index 1 checks that the second element was read as well, not only the first.
        assertEquals("7", JsonUtils.parseListJson("[" + friend + "," + friend + "]", FriendModel.class).get(1).getUserId());
        assertEquals(1, JsonUtils.<Integer>parseMapJson("{\"a\":1}").get("a").intValue());
        // Malformed JSON gives null instead of throwing, here and for parseListMapJson below.
        assertNull(JsonUtils.parseMapJson("{bad"));
        assertEquals("b", JsonUtils.parseListMapJson("[{\"a\":\"b\"}]", String.class).get(0).get("a"));
        assertNull(JsonUtils.parseListMapJson("[{bad", String.class));
        // repeated objects are written in full; null elements are skipped
        FriendModel ann = JsonUtils.parseJson(friend, FriendModel.class);
        // fastjson's default circular-reference detection would write the second occurrence of the
        // same instance as a $ref; the assertion requires the full object both times.
        String twice = JsonUtils.convert2Json(Arrays.asList(ann, ann));
        assertFalse(twice, twice.contains("$ref"));
        assertNull(JsonUtils.convert2Json(null));
        // The two nulls around one friend collapse to a one-element array, whose element matches
        // convert2Json's output for that friend.
        assertEquals("[" + JsonUtils.convert2Json(ann) + "]", JsonUtils.convert2ListJson(Arrays.asList(null, ann, null)));
        // A list holding only nulls gives an empty array, not null.
        assertEquals("[]", JsonUtils.convert2ListJson(Arrays.asList((Object) null)));
        // SuccessListener: a reply's data becomes the model; an unparsable reply is 409
        List<Object[]> calls = new ArrayList<>();
        // The callback receives data, code and tag. 5 is the tag, passed back unchanged, and
        // ListJsonDataModel is the type the reply's data is parsed into.
        SuccessListener listener = new SuccessListener((data, code, tag) -> calls.add(new Object[]{data, code, tag}),
                5, ListJsonDataModel.class);
        listener.onResponse("{\"code\":200,\"data\":{\"userList\":[{\"userId\":\"9\"}]}}");
        // A non-JSON body cannot be parsed, so the callback gets null data and code 409, with the
        // same tag.
        listener.onResponse("<html>busy</html>");
        assertEquals("9", ((ListJsonDataModel) ((JsonData<?>) calls.get(0)[0]).getData()).getUserList().get(0).getUserId());
        assertArrayEquals(new Object[]{null, 409, 5}, calls.get(1));
        // Exactly one callback per response, and nothing extra from the failed parse.
        assertEquals(2, calls.size());
    }

    @Test
    public void configStoreRoundTripsAndIgnoresBlankInput() throws Exception {
        // The secure store writes to this context's SharedPreferences file, named by the second
        // argument.
        Context context = game.getApplicationContext();
        ConfigStore.saveSecureValue(context, "secure", "k", "v1");
        assertEquals("v1", ConfigStore.readSecureValue(context, "secure", "k"));
        // Reading the raw preference shows that the stored text differs from the plain value.
        assertNotEquals("v1", context.getSharedPreferences("secure", Context.MODE_PRIVATE).getString("k", null)); // stored encrypted
        assertNull(ConfigStore.readSecureValue(context, "secure", "missing"));
        // A null context or a blank file name reads as null rather than throwing.
        assertNull(ConfigStore.readSecureValue(null, "secure", "k"));
        assertNull(ConfigStore.readSecureValue(context, " ", "k"));
        // A blank key is ignored, so the next check finds only k in the file.
        ConfigStore.saveSecureValue(context, "secure", " ", "v2");
        assertEquals(Set.of("k"), context.getSharedPreferences("secure", Context.MODE_PRIVATE).getAll().keySet());
        // Plain text replaces the stored cipher text; decryption then fails, and the read returns
        // null.
        context.getSharedPreferences("secure", Context.MODE_PRIVATE).edit().putString("k", "not cipher").commit();
        assertNull(ConfigStore.readSecureValue(context, "secure", "k"));

        // A fresh name for each run, since the config lives in a JVM system property that would
        // otherwise carry values across runs.
        String key = "config-" + System.nanoTime();
        // Marks external storage as mounted so the mirror file checked below can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            // Writes merge into one JSON object per name: a, then b, then a again replacing its
            // value, giving a=3 and b=2.
            ConfigStore.writeSystemConfigValue(key, "a", "1");
            ConfigStore.writeSystemConfigValue(key, "b", "2");
            ConfigStore.writeSystemConfigValue(key, "a", "3");
            assertEquals("3", ConfigStore.readSystemConfigValue(key, "a"));
            assertEquals("2", ConfigStore.readSystemConfigValue(key, "b"));
            assertNull(ConfigStore.readSystemConfigValue(key, "c"));
            // An empty key reads as null, like an absent one.
            assertNull(ConfigStore.readSystemConfigValue(key, ""));
            File mirror = new File(Environment.getExternalStorageDirectory(), ".SystemConfig/" + key);
            // The mirror file holds exactly the system property's text, as UTF-8.
            assertEquals(System.getProperty(key), new String(Files.readAllBytes(mirror.toPath()), "UTF-8"));
            // text that is not JSON is replaced, losing earlier keys
            System.setProperty(key, "garbage");
            // Because the stored text is unparsable, the write starts a fresh object holding only
            // b=4.
            ConfigStore.writeSystemConfigValue(key, "b", "4");
            assertEquals("4", ConfigStore.readSystemConfigValue(key, "b"));
            assertNull(ConfigStore.readSystemConfigValue(key, "a"));
            // A blank key writes nothing, so the property for that name stays unset.
            ConfigStore.writeSystemConfigValue(key + "-blank", " ", "5");
            assertNull(System.getProperty(key + "-blank"));
        } finally {
            // Removes the property so its value does not reach other tests.
            System.clearProperty(key);
        }
    }

    @Test
    public void aidlCallsCrossABinderWithTheirArguments() throws Exception {
        // Records every call on both sides, in order, for the single comparison at the end.
        List<Object> calls = new ArrayList<>();
        IGameCallback.Stub callback = new IGameCallback.Stub() {
            @Override
            public void onLocalDydAccountVerified(String id, String nick, String head, String token, int userType) {
                calls.add(Arrays.asList(id, nick, head, token, userType));
            }
        };
        // Each method records its arguments. unregisterCallback records the binder it received, so
        // a null and a real callback can be told apart.
        IGameMethod.Stub method = new IGameMethod.Stub() {
            @Override
            public void registerCallback(IGameCallback cb) {
                calls.add(cb);
            }

            @Override
            public void unregisterCallback(IGameCallback cb) {
                calls.add("unregister " + (cb == null ? null : cb.asBinder()));
            }

            @Override
            public void detectLocalDydAccount(String appId, String appKey) {
                calls.add(appId + "/" + appKey);
            }
        };
        // Within the same process, asInterface hands back the stub itself, with no proxy.
        assertSame(method, IGameMethod.Stub.asInterface(method));
        assertSame(callback, IGameCallback.Stub.asInterface(callback));
        // A null binder gives a null interface.
        assertNull(IGameMethod.Stub.asInterface(null));
        // The wrapper makes queryLocalInterface find nothing, so asInterface builds a proxy that
        // marshals each call.
        IBinder remoteMethod = remote(method);
        IGameMethod proxy = IGameMethod.Stub.asInterface(remoteMethod);
        assertNotSame(method, proxy);
        // The proxy's asBinder is the wrapper it was built on.
        assertSame(remoteMethod, proxy.asBinder());
        proxy.detectLocalDydAccount("10001", "key");
        proxy.registerCallback(callback);
        // A null callback crosses the Parcel as null and reaches registerCallback as null.
        proxy.registerCallback(null);
        // The callback's binder comes back out of the Parcel as the same local stub, so the
        // recorded text names callback itself.
        proxy.unregisterCallback(callback);
        IGameCallback callbackProxy = IGameCallback.Stub.asInterface(remote(callback));
        callbackProxy.onLocalDydAccountVerified("u1", "Ann", "head.png", "tok", 1);
        // The order matches the calls made: detect, register, register null, unregister, then the
        // callback proxy's call with its five arguments.
        assertEquals(Arrays.asList("10001/key", callback, null, "unregister " + callback,
                Arrays.asList("u1", "Ann", "head.png", "tok", 1)), calls);
    }

    /** A binder seen as another process's: no local interface, calls go through its Parcel. */
    private static IBinder remote(IBinder target) {
        // A plain Binder subclass; only the two overrides differ from a local binder.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning null for every descriptor hides the local object from asInterface.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwards the transaction and its parcels to the stub, whose transact path
                // unmarshals the arguments.
                return target.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void idVerifyChecksLengthDateAndCheckDigit() {
        assertTrue(IDVerify.validate_effective("440304199001010011"));
        assertTrue(IDVerify.validate_effective("11010519491231002X"));
        // A lower-case x as the check digit is accepted like X.
        assertTrue(IDVerify.validate_effective("11010519491231002x"));
        assertTrue(IDVerify.validate_effective("110105200002290013")); // 2000 is a leap year
        assertFalse(IDVerify.validate_effective("440304199001010012")); // wrong check digit
        // The same digits as the first valid number, with X in place of its check digit 1.
        assertFalse(IDVerify.validate_effective("44030419900101001X"));
        assertFalse(IDVerify.validate_effective("110105190002290017")); // 1900-02-29
        assertFalse(IDVerify.validate_effective("110105199913010013")); // month 13
        assertFalse(IDVerify.validate_effective("110105299901010014")); // in the future
        // Lengths of 17 and 19 characters are both refused.
        assertFalse(IDVerify.validate_effective("44030419900101001"));
        assertFalse(IDVerify.validate_effective("4403041990010100110"));
        assertFalse(IDVerify.validate_effective(null));
    }
}
