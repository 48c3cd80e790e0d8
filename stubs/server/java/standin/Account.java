// The backend stand-in: log in and change password.
package standin;

import standin.BackendServer.Reply;

import java.util.UUID;

class Account {

    /** SQL for the lower-case hex MD5 of a text parameter, as the app sends and the table keeps. */
    static final String MD5 = "LOWER(RAWTOHEX(HASH('MD5', STRINGTOUTF8(?))))";

    static void register(BackendServer s) {
        Db db = s.db;

        // user_name, password (MD5 from the app), type, equip_no, phone_model → the user with a new token.
        s.on("/API/Login.aspx", req -> {
            String userNo = db.value("SELECT user_no FROM users WHERE login_name = ? AND password = LOWER(?)",
                    req.get("user_name"), req.get("password"));
            if (userNo == null) {
                return Reply.fail("用户名或密码错误，请重新输入！");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            db.update("INSERT INTO tokens (token, user_no) VALUES (?, ?)", token, userNo);
            return Reply.ok("登录成功", db.row("SELECT u.user_no AS \"UserNO\", u.company_no AS \"CompanyNO\", u.true_name AS \"TrueName\","
                    + " u.photo AS \"Photo\", u.first_login AS \"FirstLogin\", u.is_point_charge AS \"Is_Point_Charge\","
                    + " u.origin_place AS \"OriginPlace\", t.token AS \"Token\""
                    + " FROM tokens t JOIN users u ON u.user_no = t.user_no WHERE t.token = ?", token));
        });

        // user_no, password_old, password_new (plain text from the app); also ends the first login.
        s.on("/API/EditPassword.aspx", req -> {
            int n = db.update("UPDATE users SET password = " + MD5 + ", first_login = '2' WHERE user_no = ? AND password = " + MD5,
                    req.get("password_new"), req.get("user_no"), req.get("password_old"));
            return n == 1 ? Reply.ok("修改密码成功", null) : Reply.fail("原密码错误，请重新输入！");
        });
    }
}
