// The backend stand-in: attendance records, summary, team calendar and working hours.
package standin;

import standin.BackendServer.Reply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Records {

    /** A TIMESTAMP in the session's time zone from a unix-seconds parameter. */
    static final String AT = "CAST(DATEADD('SECOND', CAST(? AS BIGINT), TIMESTAMP WITH TIME ZONE '1970-01-01 00:00:00+00') AS TIMESTAMP)";

    /** Shifts s with their post p, shift type c, point pt and user u. */
    static final String FROM = " FROM schedules s JOIN posts p ON p.post_no = s.post_no JOIN post_classes c ON c.post_class_no = s.post_class_no"
            + " JOIN points pt ON pt.point_no = s.point_no JOIN users u ON u.user_no = s.user_no";

    /** The first on-duty (or start-work) and the last off-duty check-in of shift s. */
    static final String UP = "(SELECT MIN(k.check_time) FROM checkins k WHERE k.schedule_id = s.schedule_id AND k.check_type IN ('1', '3'))";
    static final String DOWN = "(SELECT MAX(k.check_time) FROM checkins k WHERE k.schedule_id = s.schedule_id AND k.check_type = '2')";

    /** An ended shift with a check-in missing (a post_type '2' post has none off duty), as on the home screen. */
    static final String MISSED = "s.end_time < LOCALTIMESTAMP AND (s.check_status_up <> '1' OR p.post_type <> '2' AND s.check_status_down <> '1')";

    /** What became of an ended shift. */
    static final String STATUS = "CASE WHEN s.check_status_up <> '1' AND (p.post_type = '2' OR s.check_status_down <> '1') THEN '旷工'"
            + " WHEN s.check_status_up <> '1' OR p.post_type <> '2' AND s.check_status_down <> '1' THEN '缺卡'"
            + " WHEN " + UP + " > s.start_time THEN '迟到' WHEN p.post_type <> '2' AND " + DOWN + " < s.end_time THEN '早退' ELSE '正常' END";

    /** The last day of leave l: its planned end, or for one ended early ('9') the last of the days actually taken. */
    static final String LEAVE_END = "CASE WHEN l.status = '9' THEN DATEADD('DAY', l.actual_days - 1, CAST(l.start_time AS DATE)) ELSE CAST(l.end_time AS DATE) END";

    static final String WORK_TIME = "FORMATDATETIME(s.start_time, 'HH:mm') || '-' || FORMATDATETIME(s.end_time, 'HH:mm') AS \"WorkTime\"";

    /** beans/CheckInfo; the times in unix seconds, 0 for none. */
    static final String CHECK_INFO = "SELECT p.post_name AS \"PostName\", " + WORK_TIME + ", u.true_name AS \"TrueName\","
            + " u.origin_place AS \"OriginPlace\", pt.point_name AS \"PointName\", " + Home.epoch("s.start_time") + " AS \"StartTime\","
            + " COALESCE(" + Home.epoch(UP) + ", 0) AS \"CheckUpTime\", COALESCE(" + Home.epoch(DOWN) + ", 0) AS \"CheckDownTime\"" + FROM;

    /** The month (q.m, its first day) of parameters year and month, and the point q.pno. */
    static final String MONTH = " (SELECT CAST(? AS DATE) AS m, CAST(? AS VARCHAR) AS pno) q";
    static final String IN_MONTH = " s.point_no = q.pno AND s.start_time >= q.m AND s.start_time < DATEADD('MONTH', 1, q.m)";

    static String month(Request req) {
        return req.get("year") + "-" + String.format("%02d", Integer.parseInt(req.get("month"))) + "-01";
    }

    static void register(BackendServer s) {
        Db db = s.db;

        // user_no, start_time, end_time → the user's shifts with their check-ins, the span's and the last 30 days' missed ones.
        s.on("/API/CheckList.aspx", req -> {
            String where = " WHERE s.user_no = ? AND s.start_time BETWEEN " + AT + " AND " + AT;
            Object[] args = {req.get("user_no"), req.get("start_time"), req.get("end_time")};
            Map<String, Object> data = db.row("SELECT (SELECT COUNT(*)" + FROM + where + " AND " + MISSED + ") AS \"UnCheckScheduleCount_Month\","
                    + " (SELECT COUNT(*)" + FROM + " WHERE s.user_no = ? AND s.start_time >= DATEADD('DAY', -30, LOCALTIMESTAMP) AND " + MISSED
                    + ") AS \"UnCheckScheduleCount\"", args[0], args[1], args[2], args[0]);
            data.put("ScheduleInfos", db.rows(CHECK_INFO + where + " ORDER BY s.start_time", args));
            return Reply.ok(data);
        });

        // user_no, start_time, end_time, point_no → the shifts at the point with each person's check-ins.
        s.on("/API/CheckList_DuiZhang.aspx", req -> Reply.ok(db.rows(CHECK_INFO + " WHERE s.point_no = ? AND s.start_time BETWEEN "
                + AT + " AND " + AT + " ORDER BY s.start_time, u.user_no", req.get("point_no"), req.get("start_time"), req.get("end_time"))));

        // year, month, point_no → the days of the month ("5") with shifts at the point.
        s.on("/API/ScheduleCalendar.aspx", req -> {
            List<String> days = new ArrayList<>();
            for (Map<String, Object> row : db.rows("SELECT DISTINCT DAY(s.start_time) AS d FROM schedules s," + MONTH + " WHERE"
                    + IN_MONTH + " ORDER BY d", month(req), req.get("point_no"))) {
                days.add(String.valueOf(row.get("D")));
            }
            return Reply.ok(days);
        });

        // start_time, end_time, point_no → the day's people: scheduled, checked in, missing a check-in (listed).
        s.on("/API/ScheduleCalendarItem.aspx", req -> {
            String where = " WHERE s.point_no = ? AND s.start_time BETWEEN " + AT + " AND " + AT;
            Object[] args = {req.get("point_no"), req.get("start_time"), req.get("end_time")};
            Map<String, Object> data = db.row("SELECT COUNT(DISTINCT s.user_no) AS \"CheckUserTotalCount\","
                    + " COUNT(DISTINCT CASE WHEN s.check_status_up = '1' THEN s.user_no END) AS \"OnCheckUserCount\","
                    + " COUNT(DISTINCT CASE WHEN " + MISSED + " THEN s.user_no END) AS \"UnCheckUserCount\"" + FROM + where, args);
            data.put("ScheduleInfos", db.rows("SELECT p.post_name AS \"PostName\", " + WORK_TIME + ", u.true_name AS \"TrueName\","
                    + " u.origin_place AS \"OriginPlace\", COALESCE(FORMATDATETIME(" + UP + ", 'HH:mm'), '无记录') AS \"CheckUpTime\","
                    + " COALESCE(FORMATDATETIME(" + DOWN + ", 'HH:mm'), '无记录') AS \"CheckDownTime\"" + FROM + where + " AND " + MISSED
                    + " ORDER BY s.start_time, u.user_no", args));
            return Reply.ok(data);
        });

        // year, month ("03"), point_no → each person of the point (or with shifts there) with the month's figures and days.
        s.on("/API/CheckSummarList.aspx", req -> {
            String shifts = " FROM schedules s WHERE s.user_no = u.user_no AND" + IN_MONTH + " AND s.check_status_up = '1'";
            List<Map<String, Object>> people = db.rows("SELECT u.user_no AS \"UserNO\", u.true_name AS \"TrueName\","
                    + " CAST((SELECT COUNT(DISTINCT CAST(s.start_time AS DATE))" + shifts + ") AS VARCHAR) AS \"Count\","
                    + " CAST((SELECT COUNT(*) FROM leaves l, SYSTEM_RANGE(0, 30) r WHERE l.user_no = u.user_no AND l.status IN ('2', '9')"
                    + "   AND DATEADD('DAY', r.X, q.m) < DATEADD('MONTH', 1, q.m)"
                    + "   AND DATEADD('DAY', r.X, q.m) BETWEEN CAST(l.start_time AS DATE) AND " + LEAVE_END + ") AS VARCHAR) AS \"AnnualLeave\","
                    // a shift straight after another one of the same person
                    + " CAST((SELECT COUNT(*)" + shifts + " AND EXISTS (SELECT 1 FROM schedules b WHERE b.user_no = s.user_no AND b.end_time = s.start_time))"
                    + "   AS VARCHAR) AS \"Overtime\","
                    + " CAST((SELECT COUNT(*)" + shifts + " AND EXISTS (SELECT 1 FROM checkins k WHERE k.schedule_id = s.schedule_id AND k.off_site = '1'))"
                    + "   AS VARCHAR) AS \"BusinessTravel\""
                    + " FROM users u," + MONTH + " WHERE u.point_no = q.pno OR EXISTS (SELECT 1 FROM schedules s WHERE s.user_no = u.user_no AND" + IN_MONTH + ")"
                    + " ORDER BY u.user_no", month(req), req.get("point_no"));
            // each ended shift (Type '2' from 16:00 on) and leave day, as Status '1' normal, '3' absent, '4' leave, '2' late and the rest
            List<Map<String, Object>> items = db.rows("SELECT s.user_no AS n, DAY(s.start_time) AS d,"
                    + " CASE WHEN HOUR(s.start_time) >= 16 THEN '2' ELSE '1' END AS \"Type\","
                    + " CASE " + STATUS + " WHEN '正常' THEN '1' WHEN '旷工' THEN '3' ELSE '2' END AS \"Status\", s.start_time AS o" + FROM + "," + MONTH
                    + " WHERE" + IN_MONTH + " AND s.end_time < LOCALTIMESTAMP"
                    + " UNION ALL SELECT l.user_no, DAY(DATEADD('DAY', r.X, q.m)), '1', '4', CAST(DATEADD('DAY', r.X, q.m) AS TIMESTAMP)"
                    + " FROM leaves l, SYSTEM_RANGE(0, 30) r," + MONTH + " WHERE l.status IN ('2', '9') AND DATEADD('DAY', r.X, q.m) < DATEADD('MONTH', 1, q.m)"
                    + " AND DATEADD('DAY', r.X, q.m) BETWEEN CAST(l.start_time AS DATE) AND " + LEAVE_END + " ORDER BY o",
                    month(req), req.get("point_no"), month(req), req.get("point_no"));
            for (Map<String, Object> person : people) {
                Map<Object, Map<String, Object>> days = new LinkedHashMap<>();
                for (Map<String, Object> item : items) {
                    if (item.get("N").equals(person.get("UserNO"))) {
                        Map<String, Object> day = days.computeIfAbsent(item.get("D"), d -> new LinkedHashMap<>());
                        day.put("Date", String.valueOf(item.get("D")));
                        ((List<Object>) day.computeIfAbsent("scheduleItemList", k -> new ArrayList<>())).add(item);
                    }
                }
                person.put("TimeItemList", days.values());
            }
            for (Map<String, Object> item : items) {
                item.keySet().retainAll(Arrays.asList("Type", "Status"));
            }
            return Reply.ok(people);
        });

        // year, month, point_no, user_no → the person's ended shifts of the month at the point with their status.
        s.on("/API/CheckSummarItemList.aspx", req -> Reply.ok(db.rows("SELECT " + Home.epoch("s.start_time") + " AS \"StartTime\","
                + " pt.point_name AS \"PointName\", p.post_name AS \"PostName\", c.post_class_name AS \"PostClassName\", " + STATUS + " AS \"Status\","
                + " COALESCE((SELECT MAX(k.memo) FROM checkins k WHERE k.schedule_id = s.schedule_id AND k.check_type = '2'), '') AS \"Memo\", " + WORK_TIME
                + FROM + "," + MONTH + " WHERE" + IN_MONTH + " AND s.user_no = ? AND s.end_time < LOCALTIMESTAMP ORDER BY s.start_time",
                month(req), req.get("point_no"), req.get("user_no"))));

        // token → the span with working hours: from the user's first shift until now.
        s.on("/API/CheckWages_TimeInterval.aspx", req -> {
            Map<String, Object> data = db.row("SELECT " + Home.epoch("MIN(s.start_time)") + " AS \"StartTime\", " + Home.epoch("LOCALTIMESTAMP")
                    + " AS \"EndTime\" FROM schedules s WHERE s.user_no = ? AND s.end_time < LOCALTIMESTAMP", req.tokenUserNo);
            return data.get("StartTime") == null ? Reply.fail("暂无工时记录！") : Reply.ok(data);
        });

        // token, year, month → the days of the month with the user's ended shifts and their hours (Type '2' on a weekend).
        s.on("/API/CheckWages_WagesList.aspx", req -> {
            String end = "CASE WHEN p.post_type = '2' THEN s.end_time ELSE " + DOWN + " END";
            Map<Object, Map<String, Object>> days = new LinkedHashMap<>();
            for (Map<String, Object> row : db.rows("SELECT " + Home.epoch("CAST(CAST(s.start_time AS DATE) AS TIMESTAMP)") + " AS d,"
                    + " pt.point_name AS \"PointName\", p.post_name AS \"PostName\", c.post_class_name AS \"PostClassName\","
                    + " FORMATDATETIME(c.start_time, 'HH:mm') AS \"PostClass_StartTime\", FORMATDATETIME(c.end_time, 'HH:mm') AS \"PostClass_EndTime\","
                    + " COALESCE(FORMATDATETIME(" + UP + ", 'HH:mm'), '未打卡') AS \"CheckUpTime\", COALESCE(FORMATDATETIME(" + DOWN + ", 'HH:mm'), '未打卡') AS \"CheckDownTime\","
                    + " COALESCE(CAST(ROUND(GREATEST(DATEDIFF('MINUTE', GREATEST(" + UP + ", s.start_time), LEAST(" + end + ", s.end_time)), 0) / 60.0, 1) AS VARCHAR), '0')"
                    + " AS \"Hour\", CASE WHEN ISO_DAY_OF_WEEK(s.start_time) >= 6 THEN '2' ELSE '1' END AS \"Type\"" + FROM + ", (SELECT CAST(? AS DATE) AS m) q"
                    + " WHERE s.user_no = ? AND s.start_time >= q.m AND s.start_time < DATEADD('MONTH', 1, q.m) AND s.end_time < LOCALTIMESTAMP"
                    + " ORDER BY s.start_time", month(req), req.tokenUserNo)) {
                Object date = row.remove("D");
                Map<String, Object> day = days.computeIfAbsent(date, d -> new LinkedHashMap<>());
                day.put("Date", date);
                ((List<Object>) day.computeIfAbsent("ItemList", k -> new ArrayList<>())).add(row);
            }
            return Reply.ok(days.values());
        });
    }
}
