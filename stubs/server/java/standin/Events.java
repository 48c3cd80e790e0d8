// The backend stand-in: the event centre: reminders and their feedback.
package standin;

import standin.BackendServer.Reply;

class Events {

    static void register(BackendServer s) {
        Db db = s.db;

        // user_no → the leave waiting for the user and the unanswered reminders of each type.
        s.on("/API/PushLogList.aspx", req -> {
            StringBuilder sql = new StringBuilder("SELECT " + Home.LEAVE_COUNT + " AS \"LeaveCount\"");
            for (int type = 2; type <= 5; type++) {
                sql.append(", (SELECT COUNT(*) FROM push_logs g WHERE g.user_no = u.user_no AND g.feed_back IS NULL AND g.push_type = '")
                        .append(type).append("') AS \"PushLogCount").append(type).append('"');
            }
            return Reply.ok(db.row(sql + " FROM users u WHERE u.user_no = ?", req.get("user_no")));
        });

        // user_no, type ("1" unanswered, "2" answered), push_type, year, month → the reminders about shifts of that month.
        s.on("/API/PushLogList_PushHistory.aspx", req -> Reply.ok(db.rows("SELECT CAST(g.push_log_id AS VARCHAR) AS \"Number\","
                + " m.true_name AS \"TrueName\", " + Home.epoch("s.start_time") + " AS \"Time\", pt.point_name AS \"PointName\","
                + " p.post_name AS \"PostName\", FORMATDATETIME(s.start_time, 'HH:mm') || '-' || FORMATDATETIME(s.end_time, 'HH:mm') AS \"WorkTime\","
                + " g.push_type AS \"PushType\", g.feed_back AS \"FeedBack\""
                + " FROM push_logs g JOIN schedules s ON s.schedule_id = g.schedule_id JOIN users m ON m.user_no = s.user_no"
                + " JOIN posts p ON p.post_no = s.post_no JOIN points pt ON pt.point_no = s.point_no"
                + " WHERE g.user_no = ? AND CASE WHEN g.feed_back IS NULL THEN '1' ELSE '2' END = ? AND g.push_type = ?"
                + " AND YEAR(s.start_time) = ? AND MONTH(s.start_time) = ? ORDER BY s.start_time DESC",
                req.get("user_no"), req.get("type"), req.get("push_type"), Integer.valueOf(req.get("year")), Integer.valueOf(req.get("month")))));

        // number (the reminder), feed_back → stores the reason; a reminder is answered once.
        s.on("/API/PushLogList_EditBack.aspx", req -> db.update("UPDATE push_logs SET feed_back = ? WHERE push_log_id = ? AND feed_back IS NULL",
                req.get("feed_back"), req.get("number")) == 1 ? Reply.ok("反馈成功", null) : Reply.fail("该事件已反馈，请勿重复提交！"));
    }
}
