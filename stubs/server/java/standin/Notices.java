// The backend stand-in: notices, update check, coordinates and picture files (home screen extras).
package standin;

import standin.BackendServer.Raw;
import standin.BackendServer.Reply;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

class Notices {

    /** Notice n is unread by user u until opened, or for a flag '1' notice until answered. */
    static final String UNREAD = "NOT EXISTS (SELECT 1 FROM notice_reads r WHERE r.notice_id = n.notice_id"
            + " AND r.user_no = u.user_no AND (n.flag <> '1' OR r.answer IS NOT NULL))";

    /** The notices published to user ? (ui/modular/notice/bean/NoticeListBean). */
    static final String NOTICES = "SELECT CAST(n.notice_id AS VARCHAR) AS \"ID\", n.title AS \"Title\", n.content AS \"Content\","
            + " FORMATDATETIME(n.add_time, 'yyyy-MM-dd HH:mm') AS \"AddTime\", CASE WHEN " + UNREAD + " THEN '2' ELSE '1' END AS \"IsRead\","
            + " CAST(n.notice_id AS VARCHAR) AS \"ReseID\", n.flag AS \"Flag\""
            + " FROM notices n JOIN users u ON u.company_no = n.company_no WHERE u.user_no = ? AND n.add_time <= LOCALTIMESTAMP";

    static void register(BackendServer s) {
        Db db = s.db;

        // token → all notices, newest first
        s.on("/API/NoticeList.aspx", req -> Reply.ok(db.rows(NOTICES + " ORDER BY n.add_time DESC", req.tokenUserNo)));

        // token → the unread notices of the last 7 days (the home screen's popup)
        s.on("/API/NoticeList_Newest.aspx", req -> Reply.ok(db.rows(NOTICES + " AND " + UNREAD
                + " AND n.add_time >= DATEADD('DAY', -7, LOCALTIMESTAMP) ORDER BY n.add_time DESC", req.tokenUserNo)));

        // token → Notice_IsRead "2" while any notice is unread, else "1"
        s.on("/API/Notice_IsRead.aspx", req -> Reply.ok(Collections.singletonMap("Notice_IsRead", db.value(
                "SELECT CASE WHEN EXISTS (" + NOTICES + " AND " + UNREAD + ") THEN '2' ELSE '1' END", req.tokenUserNo))));

        // user_no, rese_id → the notice's form page (which marks it read); the form posts back with
        // answer and lands on ReseSuccess.aspx, or on ReseFail.aspx when the answer is empty.
        s.on("/API/Rese.aspx", req -> {
            String userNo = req.get("user_no");
            Map<String, Object> notice = db.row(NOTICES + " AND n.notice_id = ?", userNo, req.get("rese_id"));
            String answer = req.get("answer");
            if (notice == null) {
                return page("公告不存在", "<p>公告不存在或已撤销。</p>");
            }
            if (answer == null) {
                db.update("MERGE INTO notice_reads (notice_id, user_no) KEY (notice_id, user_no) VALUES (?, ?)", notice.get("ID"), userNo);
                String old = db.value("SELECT answer FROM notice_reads WHERE notice_id = ? AND user_no = ?", notice.get("ID"), userNo);
                return page((String) notice.get("Title"), "<p>" + html(notice.get("AddTime")) + "</p><p>" + html(notice.get("Content")) + "</p>"
                        + "<form method=\"post\" action=\"Rese.aspx\"><input type=\"hidden\" name=\"user_no\" value=\"" + html(userNo) + "\">"
                        + "<input type=\"hidden\" name=\"rese_id\" value=\"" + html(notice.get("ID")) + "\">"
                        + "<textarea name=\"answer\" rows=\"4\" style=\"width:100%\">" + html(old == null ? "" : old) + "</textarea>"
                        + "<button type=\"submit\">提交</button></form>");
            }
            if (answer.trim().isEmpty()) {
                return new Raw("text/html", new byte[0], "ReseFail.aspx");
            }
            db.update("MERGE INTO notice_reads (notice_id, user_no, answer) KEY (notice_id, user_no) VALUES (?, ?, ?)", notice.get("ID"), userNo, answer.trim());
            return new Raw("text/html", new byte[0], "ReseSuccess.aspx");
        });
        s.on("/API/ReseSuccess.aspx", req -> page("提交成功", "<p>提交成功，感谢您的填写！</p>"));
        s.on("/API/ReseFail.aspx", req -> page("提交失败", "<p>提交失败，请填写内容后重新提交。</p>"));

        // app_type, version_code, version_name → the newest version of that app type
        s.on("/API/AppUpdate.aspx", req -> {
            Map<String, Object> version = db.row("SELECT version_code AS \"VersionCode\", version_name AS \"VersionName\", url AS \"Url\","
                    + " memo AS \"Memo\" FROM app_versions WHERE app_type = ? ORDER BY version_code DESC", req.get("app_type"));
            return version == null ? Reply.fail("暂无版本信息！") : Reply.ok(version);
        });

        // token, schedule_id, x_address, y_address, address → stored while the user's shift runs
        s.on("/API/CheckWorkCoordinateAdd.aspx", req -> db.update("INSERT INTO check_coordinates (schedule_id, user_no, x_address, y_address, address)"
                + " SELECT schedule_id, user_no, ?, ?, ? FROM schedules WHERE schedule_id = ? AND user_no = ? AND LOCALTIMESTAMP < end_time",
                Double.valueOf(req.get("x_address")), Double.valueOf(req.get("y_address")), req.get("address"), req.get("schedule_id"), req.tokenUserNo) == 1
                ? Reply.ok(null) : Reply.fail("该排班已结束！"));

        // checkin_id → the face photo taken at that check-in; none: 404
        s.on("/API/CheckPhoto.aspx", req -> {
            Map<String, Object> row = db.row("SELECT photo FROM checkins WHERE checkin_id = ? AND photo IS NOT NULL", req.get("checkin_id"));
            return row == null ? null : new Raw("image/jpeg", (byte[]) row.get("PHOTO"), null);
        });
    }

    private static Reply page(String title, String body) {
        return new Raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + html(title) + "</title></head><body><h3>"
                + html(title) + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8), null);
    }

    private static String html(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
