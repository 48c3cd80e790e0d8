// The backend stand-in: leave and off-post registrations.
package standin;

import standin.BackendServer.Reply;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Leave {

    /** A TIMESTAMP (in the session's time zone) from unix seconds given as a parameter. */
    static final String FROM_EPOCH = "CAST(DATEADD('SECOND', CAST(? AS BIGINT), TIMESTAMP WITH TIME ZONE '1970-01-01 00:00:00Z') AS TIMESTAMP)";

    /** The leave of users u in the last 3 months: the days approved, or those taken once back. */
    static final String TOTAL_DAYS = "(SELECT CAST(COALESCE(SUM(CASE WHEN t.status = '9' THEN t.actual_days ELSE t.days END), 0) AS VARCHAR)"
            + " FROM leaves t WHERE t.user_no = u.user_no AND t.status IN ('2', '9') AND t.start_time >= DATEADD('MONTH', -3, CURRENT_DATE))";

    /** The columns of beans/LeaveInfo (and LeaveItem) for leaves l of users u at points pt. */
    static final String LEAVE_INFO = "SELECT CAST(l.leave_id AS VARCHAR) AS \"ID\", u.true_name AS \"TrueName\","
            + " " + Home.epoch("l.start_time") + " AS \"StartTime\", " + Home.epoch("l.end_time") + " AS \"EndTime\","
            + " CAST(l.days AS VARCHAR) AS \"Days\", " + TOTAL_DAYS + " AS \"TotalDays\", CAST(l.actual_days AS VARCHAR) AS \"ActualDays\","
            + " l.memo AS \"Memo\", l.status AS \"Status\""
            + " FROM leaves l JOIN users u ON u.user_no = l.user_no LEFT JOIN points pt ON pt.point_no = u.point_no";

    /** Members whose leave user ? (given three times) decides: a captain's team but himself, a regional manager's points. */
    static final String AUDITED = " (pt.captain_no = ? AND u.user_no <> ? OR pt.manager_no = ?)";

    /** A leave l the member is on now: approved, begun and not past its planned end (nor ended, status '9'). */
    static final String ON_LEAVE_NOW = " l.status = '2' AND l.start_time <= LOCALTIMESTAMP AND l.end_time >= LOCALTIMESTAMP";

    /** Leaves overlapping the month from (first day) to next (first day of the following month). */
    static final String IN_MONTH = " l.start_time < ? AND l.end_time >= ?";

    static void register(BackendServer s) {
        Db db = s.db;

        // token, year, month, page, limit → the user's leaves of that month.
        s.on("/API/LeaveList.aspx", req -> {
            Date from = monthStart(req);
            int limit = Integer.parseInt(req.get("limit"));
            return Reply.ok(db.rows(LEAVE_INFO + " WHERE l.user_no = ? AND" + IN_MONTH + " ORDER BY l.start_time DESC LIMIT ? OFFSET ?",
                    req.tokenUserNo, next(from), from, limit, (Integer.parseInt(req.get("page")) - 1) * limit));
        });

        // token → the user's point ("" without one) and the leave days of the last 3 months.
        s.on("/API/LeaveDays.aspx", req -> Reply.ok(db.row("SELECT COALESCE(u.point_no, '') AS \"PointNO\", " + TOTAL_DAYS + " AS \"Date\""
                + " FROM users u WHERE u.user_no = ?", req.tokenUserNo)));

        // token, start_time, end_time (unix seconds), days, memo → a new leave; a captain's waits for the regional manager.
        s.on("/API/LeaveAdd.aspx", req -> {
            db.update("INSERT INTO leaves (user_no, start_time, end_time, days, memo, status)"
                            + " SELECT user_no, " + FROM_EPOCH + ", " + FROM_EPOCH + ", ?, ?, CASE WHEN is_point_charge = '1' THEN '1' ELSE '0' END"
                            + " FROM users WHERE user_no = ?",
                    req.get("start_time"), req.get("end_time"), Integer.valueOf(req.get("days")), req.get("memo"), req.tokenUserNo);
            log(db, db.value("SELECT MAX(leave_id) FROM leaves WHERE user_no = ?", req.tokenUserNo), req.tokenUserNo, "");
            return Reply.ok("提交成功", null);
        });

        // token, type ("1" waiting for a decision, "2" being taken now) → the leaves of the members the user decides.
        s.on("/API/LeaveAuditor_LeaveList.aspx", req -> {
            String me = req.tokenUserNo;
            String which = "1".equals(req.get("type"))
                    ? " (pt.captain_no = ? AND u.user_no <> ? AND l.status IN ('0', '1') OR pt.manager_no = ? AND l.status = '1')"
                    : AUDITED + " AND" + ON_LEAVE_NOW;
            return Reply.ok(db.rows(LEAVE_INFO + " WHERE" + which + " ORDER BY l.start_time", me, me, me));
        });

        // token, id, status ("2" approve, "3" reject), auditor_memo → decides a leave that waits for this user.
        s.on("/API/LeaveAuditor_AuditorStatus.aspx", req -> {
            String me = req.tokenUserNo;
            int n = db.update("UPDATE leaves l SET status = ?, auditor_memo = ? WHERE leave_id = ? AND EXISTS (SELECT 1 FROM users u"
                            + " JOIN points pt ON pt.point_no = u.point_no WHERE u.user_no = l.user_no"
                            + " AND (l.status = '0' AND pt.captain_no = ? AND u.user_no <> ? OR l.status = '1' AND pt.manager_no = ?))",
                    req.get("status"), req.get("auditor_memo"), req.get("id"), me, me, me);
            if (n == 0) {
                return Reply.fail("该请假已处理或无权审批！");
            }
            log(db, req.get("id"), me, req.get("auditor_memo"));
            return Reply.ok("提交成功", null);
        });

        // token, status_list ("|2|9|"), type, year, month, page, limit, true_name_like → the team's leaves of that month.
        s.on("/API/LeaveAuditor_LeaveHistoryList.aspx", req -> {
            String me = req.tokenUserNo;
            Date from = monthStart(req);
            int limit = Integer.parseInt(req.get("limit"));
            return Reply.ok(db.rows(LEAVE_INFO + " WHERE" + AUDITED + " AND LOCATE('|' || l.status || '|', ?) > 0 AND" + IN_MONTH
                            + " AND u.true_name LIKE ? ORDER BY l.start_time DESC LIMIT ? OFFSET ?",
                    me, me, me, req.get("status_list"), next(from), from, "%" + req.get("true_name_like") + "%",
                    limit, (Integer.parseInt(req.get("page")) - 1) * limit));
        });

        // token, id → one leave with its steps.
        s.on("/API/LeaveItem.aspx", req -> {
            Map<String, Object> data = db.row(LEAVE_INFO + " WHERE l.leave_id = ?", req.get("id"));
            if (data == null) {
                return Reply.fail("请假记录不存在！");
            }
            data.put("LeaveLogList", db.rows("SELECT u.true_name AS \"TrueName\", g.status AS \"Status\", g.memo AS \"Memo\","
                    + " " + Home.epoch("g.add_time") + " AS \"AddTime\" FROM leave_logs g JOIN users u ON u.user_no = g.user_no"
                    + " WHERE g.leave_id = ? ORDER BY g.add_time, g.leave_log_id", req.get("id")));
            return Reply.ok(data);
        });

        // token, leave_id, back_time (unix seconds) → ends a leave being taken: back on duty, the days really taken.
        s.on("/API/PointPersonAdvanceBackAdd.aspx", req -> {
            String me = req.tokenUserNo;
            int n = db.update("UPDATE leaves l SET status = '9', actual_days = DATEDIFF('DAY', l.start_time, " + FROM_EPOCH + ")"
                            + " WHERE leave_id = ? AND" + ON_LEAVE_NOW + " AND EXISTS (SELECT 1 FROM users u JOIN points pt ON pt.point_no = u.point_no"
                            + " WHERE u.user_no = l.user_no AND" + AUDITED + ")",
                    req.get("back_time"), req.get("leave_id"), me, me, me);
            if (n == 0) {
                return Reply.fail("该请假无法销假！");
            }
            log(db, req.get("leave_id"), me, "");
            return Reply.ok("销假成功", null);
        });

        // token, point_no → the members with shifts there that began without their check-ins, not yet registered.
        s.on("/API/UserList_UnCheck.aspx", req -> {
            Map<String, Map<String, Object>> users = new LinkedHashMap<>();
            for (Map<String, Object> row : db.rows("SELECT u.user_no AS \"UserNO\", u.true_name AS \"TrueName\","
                    + " CAST(s.schedule_id AS VARCHAR) AS \"ScheduleID\", pt.point_name AS \"PointName\", p.post_no AS \"PostNO\","
                    + " p.post_name AS \"PostName\", c.post_class_name AS \"PostClassName\","
                    + " " + Home.epoch("s.start_time") + " AS \"StartTime\", " + Home.epoch("s.end_time") + " AS \"EndTime\""
                    + " FROM schedules s JOIN users u ON u.user_no = s.user_no JOIN posts p ON p.post_no = s.post_no"
                    + " JOIN post_classes c ON c.post_class_no = s.post_class_no JOIN points pt ON pt.point_no = s.point_no"
                    + " WHERE s.point_no = ? AND s.start_time <= LOCALTIMESTAMP"
                    + " AND (s.check_status_up <> '1' OR p.post_type <> '2' AND s.end_time <= LOCALTIMESTAMP AND s.check_status_down <> '1')"
                    + " AND NOT EXISTS (SELECT 1 FROM leave_posts r WHERE r.schedule_id = s.schedule_id)"
                    + " ORDER BY u.true_name, s.start_time", req.get("point_no"))) {
                String userNo = (String) row.remove("UserNO");
                Map<String, Object> user = users.get(userNo);
                if (user == null) {
                    users.put(userNo, user = new LinkedHashMap<>());
                    user.put("UserNO", userNo);
                    user.put("TrueName", row.get("TrueName"));
                    user.put("ScheduleInfos", new ArrayList<Map<String, Object>>());
                }
                row.remove("TrueName");
                ((List<Map<String, Object>>) user.get("ScheduleInfos")).add(row);
            }
            return Reply.ok(new ArrayList<>(users.values()));
        });

        // token, point_no → the off-post registrations of the point's shifts.
        s.on("/API/ScheduleList_UnCheck.aspx", req -> Reply.ok(db.rows("SELECT CAST(s.schedule_id AS VARCHAR) AS \"ScheduleID\","
                + " u.true_name AS \"TrueName\", p.post_name AS \"PostName\", c.post_class_name AS \"PostClassName\","
                + " " + Home.epoch("s.start_time") + " AS \"StartTime\", " + Home.epoch("s.end_time") + " AS \"EndTime\", r.memo AS \"Memo\""
                + " FROM leave_posts r JOIN schedules s ON s.schedule_id = r.schedule_id JOIN users u ON u.user_no = s.user_no"
                + " JOIN posts p ON p.post_no = s.post_no JOIN post_classes c ON c.post_class_no = s.post_class_no"
                + " WHERE s.point_no = ? ORDER BY s.start_time DESC", req.get("point_no"))));

        // token, schedule_id, memo → registers the shift as left post, once.
        s.on("/API/ScheduleList_UnCheckAdd.aspx", req -> db.update("INSERT INTO leave_posts (schedule_id, user_no, memo)"
                        + " SELECT schedule_id, ?, ? FROM schedules s WHERE schedule_id = ?"
                        + " AND NOT EXISTS (SELECT 1 FROM leave_posts r WHERE r.schedule_id = s.schedule_id)",
                req.tokenUserNo, req.get("memo"), req.get("schedule_id")) == 1 ? Reply.ok("登记成功", null) : Reply.fail("该班次已登记离岗！"));

        // token, schedule_id → removes the registration.
        s.on("/API/ScheduleList_UnCheckDelete.aspx", req -> db.update("DELETE FROM leave_posts WHERE schedule_id = ?", req.get("schedule_id")) == 1
                ? Reply.ok("删除成功", null) : Reply.fail("该登记已删除！"));
    }

    /** Records that user userNo left the leave in its present status. */
    private static void log(Db db, String leaveId, String userNo, String memo) throws Exception {
        db.update("INSERT INTO leave_logs (leave_id, user_no, status, memo) SELECT leave_id, ?, status, ? FROM leaves WHERE leave_id = ?",
                userNo, memo, leaveId);
    }

    private static Date monthStart(Request req) {
        return Date.valueOf(LocalDate.of(Integer.parseInt(req.get("year")), Integer.parseInt(req.get("month")), 1));
    }

    private static Date next(Date monthStart) {
        return Date.valueOf(monthStart.toLocalDate().plusMonths(1));
    }
}
