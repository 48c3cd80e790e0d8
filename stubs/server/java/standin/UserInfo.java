// The backend stand-in: retrieving a password and checking personal information.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import standin.BackendServer.Reply;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UserInfo {

    /** The user's newest code of the last 10 minutes, or null. */
    private static String code(Db db, String userName) throws Exception {
        return db.value("SELECT v.code FROM verification_codes v JOIN users u ON u.user_no = v.user_no WHERE u.login_name = ?"
                + " AND v.sent_at > DATEADD('MINUTE', -10, LOCALTIMESTAMP) ORDER BY v.code_id DESC LIMIT 1", userName);
    }

    static void register(BackendServer s) {
        Db db = s.db;
        SecureRandom random = new SecureRandom();

        // user_name → a new code for the account: kept in verification_codes and printed, in place of a text message.
        s.on("/API/VerificationCodeSend.aspx", req -> {
            String code = String.format("%06d", random.nextInt(1000000));
            if (db.update("INSERT INTO verification_codes (user_no, code) SELECT user_no, ? FROM users WHERE login_name = ?",
                    code, req.get("user_name")) == 0) {
                return Reply.fail("账号不存在，请重新输入！");
            }
            System.out.println("text message to " + req.get("user_name") + ": 验证码 " + code);
            return Reply.ok("验证码已发送", null);
        });

        // user_name, code → whether the code is the account's current one.
        s.on("/API/VerificationCodeCheck.aspx", req -> req.get("code").equals(code(db, req.get("user_name")))
                ? Reply.ok("验证码正确", null) : Reply.fail("验证码错误或已过期，请重新获取！"));

        // user_name, code, password (MD5 from the app) → the new password; the code is used up.
        s.on("/API/ForgetPassword.aspx", req -> {
            if (!req.get("code").equals(code(db, req.get("user_name")))) {
                return Reply.fail("验证码错误或已过期，请重新获取！");
            }
            db.update("UPDATE users SET password = LOWER(?) WHERE login_name = ?", req.get("password"), req.get("user_name"));
            db.update("DELETE FROM verification_codes WHERE user_no = (SELECT user_no FROM users WHERE login_name = ?)", req.get("user_name"));
            return Reply.ok("密码重置成功", null);
        });

        // user_no → the groups of personal information items.
        s.on("/API/UserInfoItem.aspx", req -> {
            Map<String, List<Object>> groups = new LinkedHashMap<>();
            for (Map<String, Object> row : db.rows("SELECT group_name, name AS \"Name\", item_field AS \"Itemfield\", item_content AS \"ItemContent\","
                    + " status AS \"Status\" FROM user_info_items WHERE user_no = ? ORDER BY item_id", req.get("user_no"))) {
                groups.computeIfAbsent((String) row.remove("GROUP_NAME"), k -> new ArrayList<>()).add(row);
            }
            List<Object> data = new ArrayList<>();
            for (Map.Entry<String, List<Object>> group : groups.entrySet()) {
                Map<String, Object> classify = new LinkedHashMap<>();
                classify.put("Name", group.getKey());
                classify.put("ItemList", group.getValue());
                data.add(classify);
            }
            return Reply.ok(data);
        });

        // data = {"UserNO":…,"ItemList":[{"Name":…,"Status":…}]} → stores the statuses; the check is done.
        s.on("/API/UserInfoConfirm.aspx", req -> {
            JsonObject all = new JsonParser().parse(req.get("data")).getAsJsonObject();
            String userNo = all.get("UserNO").getAsString();
            for (JsonElement item : all.getAsJsonArray("ItemList")) {
                db.update("UPDATE user_info_items SET status = ? WHERE user_no = ? AND name = ?",
                        item.getAsJsonObject().get("Status").getAsString(), userNo, item.getAsJsonObject().get("Name").getAsString());
            }
            return db.update("UPDATE users SET is_check_userinfo = '1' WHERE user_no = ?", userNo) == 1
                    ? Reply.ok("提交成功", null) : Reply.fail("用户不存在！");
        });
    }
}
