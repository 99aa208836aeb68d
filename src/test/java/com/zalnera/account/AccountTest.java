/*
 * Walks one phone number through Account from start to finish: the name is first unknown, a wrong
 * SMS code is refused, and the right one registers it. A wrong password is refused, the right one
 * yields a cookie, and that cookie reads the user info and a zero score while a bad cookie is
 * refused. Each call gets a fresh Answer that the test reads right after the call, so it depends
 * on the listener being called before the call returns. The code sent and the error codes come
 * from Matrix.
 */
package com.zalnera.account;

import static org.junit.Assert.assertEquals;

import com.pptv.thridapp.Matrix;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /** Keeps the last answer a request gave. */
    private static final class Answer implements AccountListener {
        String result;
        /**
         * -1 means no failure has been reported yet.
         */
        int code = -1;

        @Override
        public void onSuccess(String result) {
            this.result = result;
        }

        @Override
        public void onFailure(int code, String message) {
            this.code = code;
        }
    }

    @Test
    public void registersLogsInAndReadsTheAccount() throws Exception {
        Account account = new Account();
        account.init(RuntimeEnvironment.getApplication());
        String phone = "13800000001";

        Answer exists = new Answer();
        account.queryUserName(phone, exists);
        assertEquals("false", new JSONObject(exists.result).getString("exist"));

        account.sendAuthCode(phone, new Answer());
        Answer wrongCode = new Answer();
        // Picks a code that surely differs from the one in the inbox: "111111" if the inbox holds
        // "000000", otherwise "000000".
        account.register(phone, "secret1", "000000".equals(Matrix.smsInbox(phone)) ? "111111" : "000000", wrongCode);
        assertEquals(Matrix.ERR_BAD_CODE, wrongCode.code);
        Answer registered = new Answer();
        account.register(phone, "secret1", Matrix.smsInbox(phone), registered);
        assertEquals(phone, new JSONObject(registered.result).getString("username"));

        Answer badLogin = new Answer();
        account.login(phone, "wrong!!", badLogin);
        assertEquals(Matrix.ERR_BAD_PASSWORD, badLogin.code);
        Answer login = new Answer();
        account.login(phone, "secret1", login);
        // This login cookie is what authorises the info and score reads below.
        String cookie = new JSONObject(login.result).getString("cookie");

        Answer info = new Answer();
        account.getUserInfo(phone, cookie, info);
        assertEquals(phone, new JSONObject(info.result).getString("username"));
        Answer score = new Answer();
        account.getUserScore(phone, cookie, score);
        assertEquals("0", new JSONObject(score.result).getString("score"));
        Answer stranger = new Answer();
        // The same call with a cookie not issued by login must fail with the cookie error.
        account.getUserScore(phone, "not-a-cookie", stranger);
        assertEquals(Matrix.ERR_BAD_COOKIE, stranger.code);
    }
}
