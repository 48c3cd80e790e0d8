// The backend stand-in: transfers, overtime applications and point adjustments.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.BackendServer.Reply;

import java.util.List;
import java.util.Map;

class Regional {

    /** A point whose captain or regional manager is the user ?. */
    static final String OWN_POINT = "? IN (sp.captain_no, sp.manager_no)";

    /** Transfer m still runs: not terminated and not ended. */
    static final String RUNNING = "m.status = '1' AND (m.end_time IS NULL OR m.end_time > LOCALTIMESTAMP)";

    static final String IN_PLACE = "(SELECT COUNT(*) FROM mobilization_users mu WHERE mu.mobilization_log_item_id = i.mobilization_log_item_id)";

    /** beans/regionalmanager/PointPerTransfer: the items i that the points sp give to transfers m. */
    static final String TRANSFER = "SELECT CAST(m.mobilization_log_id AS VARCHAR) AS \"MobilizationLogID\","
            + " CAST(i.mobilization_log_item_id AS VARCHAR) AS \"MobilizationLogItemID\", m.type AS \"Type\","
            + " pt.point_name AS \"PointName\", pt.point_type AS \"PointType\", u.true_name AS \"TrueName\","
            + " i.deploy_count AS \"UserCount\", " + IN_PLACE + " AS \"InplaceCount\", " + Home.epoch("m.start_time") + " AS \"StartTime\","
            + " CASE WHEN m.end_time < LOCALTIMESTAMP THEN 1 ELSE 0 END AS \"IsOverdue\""
            + " FROM mobilization_items i JOIN mobilizations m ON m.mobilization_log_id = i.mobilization_log_id"
            + " JOIN points pt ON pt.point_no = m.point_no JOIN users u ON u.user_no = m.launcher_no"
            + " JOIN points sp ON sp.point_no = i.point_no WHERE " + OWN_POINT + " AND sp.company_no = ?";

    /** beans/regionalmanager/PointPer of users u; RelationStatus '1': on a running transfer, item ? left out. */
    static final String PERSON = "SELECT u.user_no AS \"UserNO\", u.true_name AS \"TrueName\", u.origin_place AS \"OriginPlace\","
            + " CASE WHEN EXISTS (SELECT 1 FROM mobilization_users r JOIN mobilization_items i ON i.mobilization_log_item_id = r.mobilization_log_item_id"
            + "   JOIN mobilizations m ON m.mobilization_log_id = i.mobilization_log_id"
            + "   WHERE r.user_no = u.user_no AND r.mobilization_log_item_id <> ? AND " + RUNNING + ") THEN '1' ELSE '2' END AS \"RelationStatus\""
            + " FROM users u";

    /** Unix seconds (parameter) as a TIMESTAMP in the session's time zone. */
    static final String FROM_EPOCH = "CAST(DATEADD('SECOND', ?, TIMESTAMP WITH TIME ZONE '1970-01-01 00:00:00+00') AS TIMESTAMP)";

    private static final Gson GSON = new Gson();

    static void register(BackendServer s) {
        Db db = s.db;

        // user_no, company_no → the transfers the user's points give people to: waiting for people and under way;
        // Count: the user's points (a transfer needs two).
        s.on("/API/PointPersonMobilizationList.aspx", req -> {
            String userNo = req.get("user_no"), companyNo = req.get("company_no");
            Map<String, Object> data = db.row("SELECT COUNT(*) AS \"Count\" FROM points sp WHERE " + OWN_POINT + " AND sp.company_no = ?", userNo, companyNo);
            data.put("UnAllocatedList", db.rows(TRANSFER + " AND " + RUNNING + " AND " + IN_PLACE + " < i.deploy_count ORDER BY m.start_time", userNo, companyNo));
            data.put("AllocatedList", db.rows(TRANSFER + " AND " + RUNNING + " AND " + IN_PLACE + " >= i.deploy_count ORDER BY m.start_time", userNo, companyNo));
            return Reply.ok(data);
        });

        // user_no, company_no → the user's points' transfers that ended or were terminated.
        s.on("/API/PointPersonMobilizationList_HistoryList.aspx", req -> Reply.ok(db.rows(TRANSFER + " AND NOT (" + RUNNING + ")"
                + " ORDER BY m.start_time DESC", req.get("user_no"), req.get("company_no"))));

        // mobilization_log_id, mobilization_log_item_id, user_no → the transfer (LaunchPerTransfer) with that one item and its people.
        s.on("/API/PointPersonMobilizationItem.aspx", req -> {
            Map<String, Object> data = db.row("SELECT CAST(m.mobilization_log_id AS VARCHAR) AS \"MobilizationLogID\", m.type AS \"Type\","
                    + " m.point_no AS \"PointNO\", pt.point_name AS \"PointName\", m.is_permanent AS \"IsPermanent\","
                    + " " + Home.epoch("m.start_time") + " AS \"StartTime\", COALESCE(" + Home.epoch("m.end_time") + ", 0) AS \"EndTime\","
                    + " m.user_count AS \"UserCount\" FROM mobilizations m JOIN points pt ON pt.point_no = m.point_no"
                    + " WHERE m.mobilization_log_id = ?", req.get("mobilization_log_id"));
            if (data == null) {
                return Reply.fail("该调动不存在！");
            }
            String itemId = req.get("mobilization_log_item_id");
            List<Map<String, Object>> items = db.rows("SELECT i.point_no AS \"PointNO\", sp.point_name AS \"PointName\","
                    + " i.deploy_count AS \"DeployCount\", " + IN_PLACE + " AS \"InplaceCount\""
                    + " FROM mobilization_items i JOIN points sp ON sp.point_no = i.point_no"
                    + " WHERE i.mobilization_log_item_id = ? AND i.mobilization_log_id = ?", itemId, req.get("mobilization_log_id"));
            for (Map<String, Object> item : items) {
                item.put("PointPersonMobilizationLogUserInfos", db.rows(PERSON + " JOIN mobilization_users mu ON mu.user_no = u.user_no"
                        + " WHERE mu.mobilization_log_item_id = ? ORDER BY u.user_no", itemId, itemId));
            }
            data.put("PointPersonMobilizationLogItemInfos", items);
            return Reply.ok(data);
        });

        // data: {MobilizationLogItemID, PointPersonMobilizationLogUserInfos} → the item's people are these.
        s.on("/API/PointPersonMobilizationList_UserEdit.aspx", req -> {
            JsonObject data = GSON.fromJson(req.get("data"), JsonObject.class);
            String itemId = data.get("MobilizationLogItemID").getAsString();
            JsonArray users = data.getAsJsonArray("PointPersonMobilizationLogUserInfos");
            String deploy = db.value("SELECT i.deploy_count FROM mobilization_items i JOIN mobilizations m ON m.mobilization_log_id = i.mobilization_log_id"
                    + " WHERE i.mobilization_log_item_id = ? AND " + RUNNING, itemId);
            if (deploy == null) {
                return Reply.fail("该调动已结束！");
            }
            if (users.size() > Integer.parseInt(deploy)) {
                return Reply.fail("人员超出需求数！");
            }
            putUsers(db, itemId, users);
            return Reply.ok("提交成功", null);
        });

        // data: a LaunchPerTransfer with one item → a new transfer, or (with MobilizationLogID) the transfer's
        // supporting point and people replaced. The request names no user: the supporting point's captain launches it.
        s.on("/API/PointPersonMobilizationAdd.aspx", req -> {
            JsonObject data = GSON.fromJson(req.get("data"), JsonObject.class);
            JsonObject item = data.getAsJsonArray("PointPersonMobilizationLogItemInfos").get(0).getAsJsonObject();
            String pointNo = item.get("PointNO").getAsString();
            String logId;
            if (data.has("MobilizationLogID")) {
                logId = data.get("MobilizationLogID").getAsString();
                db.update("DELETE FROM mobilization_users WHERE mobilization_log_item_id IN"
                        + " (SELECT mobilization_log_item_id FROM mobilization_items WHERE mobilization_log_id = ?)", logId);
                db.update("DELETE FROM mobilization_items WHERE mobilization_log_id = ?", logId);
            } else {
                long end = data.get("EndTime").getAsLong();
                logId = db.value("SELECT mobilization_log_id FROM FINAL TABLE (INSERT INTO mobilizations"
                                + " (type, point_no, launcher_no, is_permanent, start_time, end_time, user_count)"
                                + " SELECT ?, ?, COALESCE(captain_no, manager_no), ?, " + FROM_EPOCH + ", " + FROM_EPOCH + ", ? FROM points WHERE point_no = ?)",
                        data.get("Type").getAsString(), data.get("PointNO").getAsString(), data.get("IsPermanent").getAsString(),
                        data.get("StartTime").getAsLong(), end > 0 ? end : null, data.get("UserCount").getAsInt(), pointNo);
            }
            String itemId = db.value("SELECT mobilization_log_item_id FROM FINAL TABLE (INSERT INTO mobilization_items"
                    + " (mobilization_log_id, point_no, deploy_count) VALUES (?, ?, ?))", logId, pointNo, item.get("DeployCount").getAsInt());
            putUsers(db, itemId, item.getAsJsonArray("PointPersonMobilizationLogUserInfos"));
            return Reply.ok("提交成功", null);
        });

        // mobilization_log_id → the transfer is terminated.
        s.on("/API/PointPersonMobilizationDelete.aspx", req -> db.update("UPDATE mobilizations m SET status = '2'"
                + " WHERE mobilization_log_id = ? AND " + RUNNING, req.get("mobilization_log_id")) == 1
                ? Reply.ok("终止调动成功", null) : Reply.fail("该调动已结束！"));

        // point_no → the point's people, those out on a running transfer marked.
        s.on("/API/PointUserList2.aspx", req -> Reply.ok(db.rows(PERSON + " WHERE u.point_no = ? ORDER BY u.user_no", -1, req.get("point_no"))));

        // point_no → the point's people (UserNO, TrueName, OriginPlace).
        s.on("/API/PointUserList.aspx", req -> Reply.ok(db.rows("SELECT user_no AS \"UserNO\", true_name AS \"TrueName\","
                + " origin_place AS \"OriginPlace\" FROM users WHERE point_no = ? ORDER BY user_no", req.get("point_no"))));

        // token, point_no_list "|P001|P002|" → those points' overtime applications, latest first.
        s.on("/API/OvertimeApplicationList.aspx", req -> Reply.ok(db.rows("SELECT pt.point_name AS \"PointName\", u.true_name AS \"TrueName\","
                + " " + Home.epoch("o.start_time") + " AS \"StartTime\", " + Home.epoch("o.end_time") + " AS \"EndTime\""
                + " FROM overtime_applications o JOIN points pt ON pt.point_no = o.point_no JOIN users u ON u.user_no = o.user_no"
                + " WHERE LOCATE('|' || o.point_no || '|', ?) > 0 ORDER BY o.start_time DESC", req.get("point_no_list"))));

        // token, point_no, user_no, start_time, end_time (unix seconds) → a new application for a person of that point.
        s.on("/API/OvertimeApplicationAdd.aspx", req -> db.update("INSERT INTO overtime_applications (point_no, user_no, start_time, end_time, applicant_no)"
                + " SELECT point_no, user_no, " + FROM_EPOCH + ", " + FROM_EPOCH + ", ? FROM users WHERE user_no = ? AND point_no = ?",
                Long.parseLong(req.get("start_time")), Long.parseLong(req.get("end_time")), req.tokenUserNo, req.get("user_no"), req.get("point_no")) == 1
                ? Reply.ok("提交成功", null) : Reply.fail("该人员不属于所选驻点！"));

        // token, status ('1' applied for, '2' announced), page, limit → the adjustments of the user's points.
        s.on("/API/ApplyPostClassList.aspx", req -> {
            int limit = Integer.parseInt(req.get("limit"));
            return Reply.ok(db.rows("SELECT CAST(a.apply_id AS VARCHAR) AS \"ID\", sp.point_name AS \"PointName\","
                    + " " + Home.epoch("a.add_time") + " AS \"AddTime\", " + Home.epoch("a.require_change_time") + " AS \"RequireChangeTime\""
                    + " FROM post_class_applies a JOIN points sp ON sp.point_no = a.point_no WHERE " + OWN_POINT + " AND a.status = ?"
                    + " ORDER BY a.add_time DESC LIMIT ? OFFSET ?", req.tokenUserNo, req.get("status"), limit, (Integer.parseInt(req.get("page")) - 1) * limit));
        });

        // token, id → one adjustment with its new shift types.
        s.on("/API/ApplyPostClassItem.aspx", req -> {
            Map<String, Object> data = db.row("SELECT sp.point_name AS \"PointName\", u.true_name AS \"TrueName\","
                    + " " + Home.epoch("a.add_time") + " AS \"AddTime\", " + Home.epoch("a.require_change_time") + " AS \"RequireChangeTime\","
                    + " a.memo AS \"Memo\" FROM post_class_applies a JOIN points sp ON sp.point_no = a.point_no JOIN users u ON u.user_no = a.user_no"
                    + " WHERE a.apply_id = ? AND " + OWN_POINT, req.get("id"), req.tokenUserNo);
            if (data == null) {
                return Reply.fail("该申请不存在！");
            }
            data.put("PostClassList", db.rows("SELECT post_class_name AS \"PostClassName\", FORMATDATETIME(start_time, 'HH:mm') AS \"StartTime\","
                    + " FORMATDATETIME(end_time, 'HH:mm') AS \"EndTime\" FROM post_class_apply_items WHERE apply_id = ? ORDER BY start_time", req.get("id")));
            return Reply.ok(data);
        });
    }

    /** The item's people become users (PointPer objects). */
    private static void putUsers(Db db, String itemId, JsonArray users) throws Exception {
        db.update("DELETE FROM mobilization_users WHERE mobilization_log_item_id = ?", itemId);
        for (JsonElement user : users) {
            db.update("INSERT INTO mobilization_users (mobilization_log_item_id, user_no) VALUES (?, ?)",
                    itemId, user.getAsJsonObject().get("UserNO").getAsString());
        }
    }
}
