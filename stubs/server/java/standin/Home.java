// The backend stand-in: the home screen's data (today's shifts and the counters).
package standin;

import standin.BackendServer.Reply;

import java.util.Map;

class Home {

    /** Unix seconds of a TIMESTAMP column, read in the JVM's time zone as the app does. */
    static String epoch(String column) {
        return "CAST(EXTRACT(EPOCH FROM CAST(" + column + " AS TIMESTAMP WITH TIME ZONE)) AS BIGINT)";
    }

    /** The columns of beans/UserScheduleInfo for schedules s, posts p, post_classes c, points pt. */
    static final String SCHEDULE_INFO = "CAST(s.schedule_id AS VARCHAR) AS \"ScheduleID\", p.post_name AS \"PostName\","
            + " c.post_class_no AS \"PostClassNO\", c.post_class_name AS \"PostClassName\", pt.point_name AS \"PointName\","
            + " FORMATDATETIME(s.start_time, 'HH:mm') || '-' || FORMATDATETIME(s.end_time, 'HH:mm') AS \"WorkTime\","
            + " " + epoch("s.start_time") + " AS \"StartTime\", " + epoch("s.end_time") + " AS \"EndTime\","
            + " s.check_status_up AS \"CheckWorkStatusUp\", s.check_status_down AS \"CheckWorkStatusDown\","
            + " pt.x_address1 AS \"X_Address1\", pt.y_address1 AS \"Y_Address1\", pt.x_address2 AS \"X_Address2\", pt.y_address2 AS \"Y_Address2\","
            + " pt.has_xy_address AS \"HasXYAddress\", p.post_type AS \"PostType\","
            + " CASE WHEN EXISTS (SELECT 1 FROM schedules n WHERE n.user_no = s.user_no AND n.start_time = s.end_time) THEN '1' ELSE '2' END AS \"Is_Continue\""
            + " FROM schedules s JOIN posts p ON p.post_no = s.post_no JOIN post_classes c ON c.post_class_no = s.post_class_no"
            + " JOIN points pt ON pt.point_no = s.point_no";

    /** Leave waiting for user u: team members' for a captain, captains' for a regional manager. */
    static final String LEAVE_COUNT = "(SELECT COUNT(*) FROM leaves l JOIN users m ON m.user_no = l.user_no JOIN points pt ON pt.point_no = m.point_no"
            + " WHERE m.user_no <> u.user_no AND (l.status = '0' AND pt.captain_no = u.user_no OR l.status = '1' AND pt.manager_no = u.user_no))";

    static void register(BackendServer s) {
        Db db = s.db;

        // user_no, token, version → today's shifts (those starting today and earlier ones still running) and counters.
        s.on("/API/UserScheduleInfo.aspx", req -> {
            String userNo = req.get("user_no");
            Map<String, Object> data = db.row("SELECT u.photo AS \"Photo\","
                    + " " + LEAVE_COUNT + " AS \"LeaveCount\","
                    + " (SELECT COUNT(*) FROM schedules s WHERE s.user_no = u.user_no"
                    + "   AND s.start_time >= DATEADD('DAY', 1 - EXTRACT(ISO_DAY_OF_WEEK FROM CURRENT_DATE), CURRENT_DATE)"
                    + "   AND s.start_time < DATEADD('DAY', 8 - EXTRACT(ISO_DAY_OF_WEEK FROM CURRENT_DATE), CURRENT_DATE)) AS \"OnCheckScheduleCount\","
                    // ended shifts of the last 30 days with a check-in missing (a post_type '2' post has none off duty)
                    + " (SELECT COUNT(*) FROM schedules s JOIN posts p ON p.post_no = s.post_no WHERE s.user_no = u.user_no"
                    + "   AND s.start_time >= DATEADD('DAY', -30, LOCALTIMESTAMP) AND s.end_time < LOCALTIMESTAMP"
                    + "   AND (s.check_status_up <> '1' OR p.post_type <> '2' AND s.check_status_down <> '1')) AS \"UnCheckScheduleCount\","
                    + " (SELECT COUNT(*) FROM push_logs g WHERE g.user_no = u.user_no AND g.feed_back IS NULL) AS \"UnPushFeedBackCount\","
                    + " (SELECT COUNT(*) FROM points pt WHERE pt.captain_no = u.user_no AND pt.is_check = '2') AS \"UnCkeckPointCount\","
                    + " u.is_check_userinfo AS \"Is_Check_UserInfo\", u.is_point_charge AS \"Post\", u.groups_no AS \"GroupsNO\","
                    + " CASE WHEN EXISTS (SELECT 1 FROM leaves l WHERE l.user_no = u.user_no AND" + Leave.ON_LEAVE_NOW + ") THEN '2' ELSE '1' END AS \"PostStatus\""
                    + " FROM users u WHERE u.user_no = ?", userNo);
            if (data == null) {
                return Reply.fail("用户不存在！");
            }
            data.put("ScheduleInfos", db.rows("SELECT " + SCHEDULE_INFO + " WHERE s.user_no = ?"
                    + " AND (CAST(s.start_time AS DATE) = CURRENT_DATE OR s.start_time < CURRENT_DATE AND s.end_time > LOCALTIMESTAMP)"
                    + " ORDER BY s.start_time", userNo));
            return Reply.ok(data);
        });
    }
}
