// The backend stand-in: shifts: schedules, staffing, copying, the shift-change log.
package standin;

import standin.BackendServer.Reply;

import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Schedules {

    /** A TIMESTAMP in the session's time zone from a unix-seconds parameter. */
    static final String AT = "CAST(DATEADD('SECOND', CAST(? AS BIGINT), TIMESTAMP WITH TIME ZONE '1970-01-01 00:00:00+00') AS TIMESTAMP)";

    static void register(BackendServer s) {
        Db db = s.db;

        // user_no; is_check "2": only points with leave-post registration to do; point_no_not: leave that one out.
        s.on("/API/PointList.aspx", req -> Reply.ok(db.rows("SELECT point_no AS \"PointNO\", point_name AS \"PointName\", is_check AS \"IsCheck\""
                + " FROM points WHERE ? IN (captain_no, manager_no) AND (CAST(? AS VARCHAR) IS NULL OR is_check = ?)"
                + " AND (CAST(? AS VARCHAR) IS NULL OR point_no <> ?) ORDER BY point_no", req.get("user_no"),
                req.get("is_check"), req.get("is_check"), req.get("point_no_not"), req.get("point_no_not"))));

        // user_no, date → the user's shifts on each day (Week "1".."7") of date's week.
        s.on("/API/UserScheduleList.aspx", req -> {
            List<Map<String, Object>> days = db.rows("SELECT CAST(X + 1 AS VARCHAR) AS \"Week\", " + Home.epoch("d") + " AS \"Date\","
                    + " CAST(d AS VARCHAR) AS \"day\" FROM (SELECT X, DATEADD('DAY', X, CAST(? AS DATE)) AS d FROM SYSTEM_RANGE(0, 6)) ORDER BY X",
                    monday(db, req.get("date")));
            for (Map<String, Object> day : days) {
                day.put("ScheduleInfos", db.rows("SELECT " + Home.SCHEDULE_INFO + " WHERE s.user_no = ? AND CAST(s.start_time AS DATE) = CAST(? AS DATE)"
                        + " ORDER BY s.start_time", req.get("user_no"), day.remove("day")));
            }
            return Reply.ok(days);
        });

        // user_no, point_no, date → the point's posts (one per shift type) with the people of each day of date's week.
        s.on("/API/ScheduleList.aspx", req -> Reply.ok(posts(db, req.get("point_no"), req.get("date"), false)));
        // the same for a point scheduled on the PC: only the days that have shifts
        s.on("/API/PC/ScheduleList.aspx", req -> Reply.ok(posts(db, req.get("point_no"), req.get("date"), true)));

        // post_no (date) → the people who may take the post: the point's guards, its captain and manager, other points' guards.
        s.on("/API/ScheduleUserList.aspx", req -> {
            String person = "SELECT u.user_no AS \"UserNO\", u.true_name AS \"TrueName\", u.origin_place AS \"OriginPlace\" FROM users u"
                    + " JOIN posts p ON p.post_no = ? JOIN points pt ON pt.point_no = p.point_no WHERE ";
            Map<String, Object> data = new LinkedHashMap<>();
            String postNo = req.get("post_no");
            data.put("UserInfoZhu", db.rows(person + "u.point_no = pt.point_no AND u.is_point_charge = '0' ORDER BY u.user_no", postNo));
            data.put("UserInfoJian", db.rows(person + "u.user_no IN (pt.captain_no, pt.manager_no) ORDER BY u.user_no", postNo));
            data.put("UserInfoDiao", db.rows(person + "u.company_no = pt.company_no AND u.point_no <> pt.point_no AND u.is_point_charge = '0'"
                    + " ORDER BY u.user_no", postNo));
            return Reply.ok(data);
        });

        // point_no, post_no, post_class_no, user_no, start_time, end_time, add_user_no, confirm_repeat "1": add despite a clash.
        s.on("/API/ScheduleAdd.aspx", req -> {
            String userNo = req.get("user_no"), start = req.get("start_time"), end = req.get("end_time");
            Map<String, Object> clash = db.row("SELECT " + Home.SCHEDULE_INFO + " WHERE s.user_no = ? AND s.start_time < " + AT
                    + " AND s.end_time > " + AT + " ORDER BY s.start_time", userNo, end, start);
            if (clash != null && !"1".equals(req.get("confirm_repeat"))) {
                return Reply.of("0", "该人员在该时段已安排其他工作岗位！", clash);
            }
            String id = db.value("SELECT schedule_id FROM FINAL TABLE (INSERT INTO schedules (user_no, point_no, post_no, post_class_no, start_time, end_time)"
                    + " VALUES (?, ?, ?, ?, " + AT + ", " + AT + "))", userNo, req.get("point_no"), req.get("post_no"), req.get("post_class_no"), start, end);
            log(db, "1", id, req.get("add_user_no"), null, null, null);
            return Reply.ok("排班成功", id);
        });

        // schedule_id, add_user_no, reason, memo, subsidy_amount; a checked shift answers "2" unless confirm_delete is "1".
        s.on("/API/ScheduleDelete.aspx", req -> {
            String id = req.get("schedule_id");
            if (!"1".equals(req.get("confirm_delete")) && db.value("SELECT 1 FROM schedules s WHERE s.schedule_id = ? AND (s.check_status_up = '1'"
                    + " OR s.check_status_down = '1' OR EXISTS (SELECT 1 FROM checkins k WHERE k.schedule_id = s.schedule_id))", id) != null) {
                return Reply.of("2", "该人员本班已考勤！", null);
            }
            log(db, "2", id, req.get("add_user_no"), req.get("reason"), req.get("memo"), req.get("subsidy_amount"));
            db.update("DELETE FROM checkins WHERE schedule_id = ?", id);
            db.update("DELETE FROM push_logs WHERE schedule_id = ?", id);
            return db.update("DELETE FROM schedules WHERE schedule_id = ?", id) == 1 ? Reply.ok("删除成功", null) : Reply.fail("该排班不存在！");
        });

        // schedule_id "a|b", date "yyyy-M-d|…", add_user_no → each shift again on each date, unless its person is busy then
        // or the post's shift already has its places (UserCount) filled that day.
        s.on("/API/ScheduleCopy.aspx", req -> {
            int count = 0;
            for (String date : req.get("date").split("\\|")) {
                LocalDate day = LocalDate.parse(date, DateTimeFormatter.ofPattern("y-M-d"));
                for (String id : req.get("schedule_id").split("\\|")) {
                    String end = "DATEADD('SECOND', DATEDIFF('SECOND', n.start_time, n.end_time), n.st)";
                    String newId = db.value("SELECT schedule_id FROM FINAL TABLE (INSERT INTO schedules (user_no, point_no, post_no, post_class_no, start_time, end_time)"
                            + " SELECT user_no, point_no, post_no, post_class_no, st, " + end + " FROM (SELECT s.*, CAST(? AS DATE) + CAST(s.start_time AS TIME) AS st"
                            + " FROM schedules s WHERE s.schedule_id = ?) n WHERE NOT EXISTS (SELECT 1 FROM schedules o WHERE o.user_no = n.user_no"
                            + " AND o.start_time < " + end + " AND o.end_time > n.st) AND (SELECT COUNT(*) FROM schedules o WHERE o.point_no = n.point_no"
                            + " AND o.post_class_no = n.post_class_no AND CAST(o.start_time AS DATE) = CAST(n.st AS DATE))"
                            + " < (SELECT c.user_count FROM post_classes c WHERE c.post_class_no = n.post_class_no))", day, id);
                    if (newId != null) {
                        log(db, "1", newId, req.get("add_user_no"), null, null, null);
                        count++;
                    }
                }
            }
            return Reply.ok("已复制 " + count + " 个班", count);
        });

        // user_no, page_index (from 1), limit → the changes at the user's points, newest first.
        s.on("/API/ScheduleLogList.aspx", req -> {
            int limit = Integer.parseInt(req.get("limit"));
            return Reply.ok(db.rows("SELECT " + Home.epoch("l.add_time") + " AS \"AddTime\", l.type AS \"Type\", " + Home.epoch("l.schedule_time")
                    + " AS \"ScheduleTime\", p.post_name AS \"PostName\", c.post_class_name AS \"PostClassName\", u.true_name AS \"TrueName\","
                    + " u.origin_place AS \"OriginPlace\", a.true_name AS \"AddTrueName\" FROM schedule_logs l JOIN points pt ON pt.point_no = l.point_no"
                    + " JOIN posts p ON p.post_no = l.post_no JOIN post_classes c ON c.post_class_no = l.post_class_no"
                    + " JOIN users u ON u.user_no = l.user_no JOIN users a ON a.user_no = l.add_user_no"
                    + " WHERE ? IN (pt.captain_no, pt.manager_no) ORDER BY l.add_time DESC, l.log_id DESC LIMIT ? OFFSET ?",
                    req.get("user_no"), limit, (Integer.parseInt(req.get("page_index")) - 1) * limit));
        });
    }

    /** The Monday ("yyyy-MM-dd") of the week holding a unix-seconds time. */
    static String monday(Db db, String unixSeconds) throws SQLException {
        return db.value("SELECT CAST(DATEADD('DAY', 1 - EXTRACT(ISO_DAY_OF_WEEK FROM d), d) AS VARCHAR) FROM (SELECT CAST(" + AT + " AS DATE) AS d)",
                unixSeconds);
    }

    /** PostInfo rows of a point, each with its CommonItems (Week "1".."7", the people on shift that day). */
    private static List<Map<String, Object>> posts(Db db, String pointNo, String date, boolean onlyDaysWithShifts) throws SQLException {
        String monday = monday(db, date);
        List<Map<String, Object>> posts = db.rows("SELECT p.post_no AS \"PostNO\", p.post_name AS \"PostName\", c.post_class_no AS \"PostClassNO\","
                + " c.post_class_name AS \"PostClassName\", FORMATDATETIME(c.start_time, 'HH') AS \"StartTimeHour\", FORMATDATETIME(c.start_time, 'mm') AS \"StartTimeMinute\","
                + " FORMATDATETIME(c.end_time, 'HH') AS \"EndTimeHour\", FORMATDATETIME(c.end_time, 'mm') AS \"EndTimeMinute\", CAST(c.user_count AS VARCHAR) AS \"UserCount\""
                + " FROM posts p JOIN post_classes c ON c.post_no = p.post_no WHERE p.point_no = ? ORDER BY p.post_no, c.start_time", pointNo);
        for (Map<String, Object> post : posts) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (int week = 1; week <= 7; week++) {
                List<Map<String, Object>> people = db.rows("SELECT CAST(s.schedule_id AS VARCHAR) AS \"ScheduleID\", u.user_no AS \"UserNO\","
                        + " u.true_name AS \"TrueName\", u.origin_place AS \"OriginPlace\" FROM schedules s JOIN users u ON u.user_no = s.user_no"
                        + " WHERE s.point_no = ? AND s.post_class_no = ? AND CAST(s.start_time AS DATE) = DATEADD('DAY', ?, CAST(? AS DATE))"
                        + " ORDER BY s.start_time, s.schedule_id", pointNo, post.get("PostClassNO"), week - 1, monday);
                if (!onlyDaysWithShifts || !people.isEmpty()) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("Week", String.valueOf(week));
                    item.put("ScheduleInfos", people);
                    items.add(item);
                }
            }
            post.put("CommonItems", items);
        }
        return posts;
    }

    /** Logs an add ("1") or a removal ("2") of a shift, before a removal deletes it. */
    private static void log(Db db, String type, String scheduleId, String addUserNo, String reason, String memo, String subsidy) throws SQLException {
        db.update("INSERT INTO schedule_logs (type, user_no, point_no, post_no, post_class_no, schedule_time, add_user_no, reason, memo, subsidy_amount)"
                + " SELECT ?, user_no, point_no, post_no, post_class_no, start_time, ?, ?, ?, ? FROM schedules WHERE schedule_id = ?",
                type, addUserNo, reason, memo, subsidy, scheduleId);
    }
}
