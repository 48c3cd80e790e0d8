// The backend stand-in: check-in with a face photo, and simulated check-in.
package standin;

import com.google.gson.Gson;
import standin.BackendServer.Raw;
import standin.BackendServer.Reply;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class CheckIn {

    /** A shift's check-in states, seconds from now to its start and end, and the state of the shift that follows on at its end. */
    private static final String SHIFT = "SELECT s.check_status_up AS \"up\", s.check_status_down AS \"down\","
            + " DATEDIFF('SECOND', LOCALTIMESTAMP, s.start_time) AS \"toStart\", DATEDIFF('SECOND', LOCALTIMESTAMP, s.end_time) AS \"toEnd\","
            + " (SELECT MIN(n.check_status_up) FROM schedules n WHERE n.user_no = s.user_no AND n.start_time = s.end_time) AS \"nextUp\""
            + " FROM schedules s WHERE s.schedule_id = ?";

    static void register(BackendServer s) {
        Db db = s.db;

        // schedule_id, type ("1" on duty, "2" off duty) → success "1" to go on, or a code in data for MainActivity:
        // 1 late (confirm), 2 early leave (remark), 3/5 a follow-on shift to continue (5: early), 4/6 the follow-on
        // shift is no longer open for its on-duty check-in (6: early), any other an error; msg1 is the early-leave text for 5 and 6.
        s.on("/API/CheckScheduleTime.aspx", req -> {
            Map<String, Object> shift = db.row(SHIFT, req.get("schedule_id"));
            if (shift == null) {
                return Reply.fail("班次不存在！");
            }
            long toStart = ((Number) shift.get("toStart")).longValue();
            long toEnd = ((Number) shift.get("toEnd")).longValue();
            if ("1".equals(req.get("type"))) {
                if (!"0".equals(shift.get("up"))) {
                    return answer("1".equals(shift.get("up")) ? "您已完成该班次的上班考勤！" : "该班次的上班考勤已超时！", "0", null);
                } else if (toStart > 3600) {
                    return answer("未到上班考勤时间，请在上班前60分钟内考勤！", "0", null);
                } else if (toStart >= 0) {
                    return Reply.ok("可以考勤", null);
                } else if (toEnd > 0) {
                    return answer("您已迟到" + (-toStart + 59) / 60 + "分钟，确定进行上班考勤吗？", "1", null);
                }
                return answer("该班次已结束，无法进行上班考勤！", "0", null);
            }
            if (!"0".equals(shift.get("down"))) {
                return answer("1".equals(shift.get("down")) ? "您已完成该班次的下班考勤！" : "该班次的下班考勤已超时！", "0", null);
            } else if (toStart > 0) {
                return answer("班次尚未开始，无法进行下班考勤！", "0", null);
            } else if (toEnd < -7200) {
                return answer("已超过下班考勤时间（下班后2小时内）！", "0", null);
            }
            boolean early = toEnd > 0;
            String earlyMsg = "距下班时间还有" + (toEnd + 59) / 60 + "分钟，确定提前下班吗？";
            Object nextUp = shift.get("nextUp");
            if ("0".equals(nextUp)) {
                return answer("该班次与下一班次连班，请选择连班考勤或下班考勤。", early ? "5" : "3", early ? earlyMsg : null);
            } else if (nextUp != null) {
                return answer("下一班次无法连班考勤，请进行下班考勤。", early ? "6" : "4", early ? earlyMsg : null);
            }
            return early ? answer(earlyMsg, "2", null) : Reply.ok("可以考勤", null);
        });

        // Multipart: user_no, face_img and data_type ("2" simulation: only the photo is checked); for a shift also
        // schedule_id, type (1 on, 2 off, 3 on without position check, 4 off without it), work_type (1, 2 with
        // schedule_id2 whose on-duty check-in goes with this one, 3 start work), coordinate "lng,lat",
        // coordinate_memo, memo, subsidy.
        s.on("/API/CheckWork.aspx", req -> {
            Request.Upload photo = req.files.get("face_img");
            if (photo == null || photo.bytes.length == 0) {
                return Reply.fail("未收到人脸照片，请重新拍照！");
            } else if ("2".equals(req.get("data_type"))) {
                return Reply.ok("模拟考勤成功", null);
            }
            String type = req.get("type");
            boolean up = "1".equals(type) || "3".equals(type);
            String status = db.value("SELECT " + (up ? "check_status_up" : "check_status_down")
                    + " FROM schedules WHERE schedule_id = ? AND user_no = ?", req.get("schedule_id"), req.get("user_no"));
            if (status == null) {
                return Reply.fail("班次不存在！");
            } else if (!"0".equals(status)) {
                return Reply.fail("1".equals(status) ? "该班次已完成" + (up ? "上班" : "下班") + "考勤，请勿重复考勤！" : "该班次考勤已超时！");
            }
            String[] xy = req.get("coordinate").split(",");
            String checkType = "3".equals(req.get("work_type")) ? "3" : up ? "1" : "2";
            record(db, req, req.get("schedule_id"), checkType, xy, photo.bytes);
            if ("2".equals(req.get("work_type"))) {
                record(db, req, req.get("schedule_id2"), "1", xy, photo.bytes);
            }
            return Reply.ok("考勤成功", null);
        });
    }

    /** Stores one check-in, off site when the point checks the area and the coordinate lies outside it, and marks the shift. */
    private static void record(Db db, Request req, String scheduleId, String checkType, String[] xy, byte[] photo) throws Exception {
        double x = Double.parseDouble(xy[0]), y = Double.parseDouble(xy[1]);
        String offSite = db.value("SELECT CASE WHEN pt.has_xy_address = '1'"
                + " OR CAST(? AS DOUBLE) BETWEEN LEAST(pt.x_address1, pt.x_address2) AND GREATEST(pt.x_address1, pt.x_address2)"
                + " AND CAST(? AS DOUBLE) BETWEEN LEAST(pt.y_address1, pt.y_address2) AND GREATEST(pt.y_address1, pt.y_address2) THEN '2' ELSE '1' END"
                + " FROM schedules s JOIN points pt ON pt.point_no = s.point_no WHERE s.schedule_id = ?", x, y, scheduleId);
        db.update("INSERT INTO checkins (schedule_id, user_no, check_type, x_address, y_address, address, memo, subsidy, off_site, photo)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", scheduleId, req.get("user_no"), checkType, x, y, req.get("coordinate_memo"),
                req.get("memo"), req.get("subsidy") == null ? "" : req.get("subsidy"), offSite, photo);
        db.update("UPDATE schedules SET " + ("2".equals(checkType) ? "check_status_down" : "check_status_up") + " = '1' WHERE schedule_id = ?", scheduleId);
    }

    /** A reply that is not "1", with a data code and msg1 beside msg, as MainActivity reads them. */
    private static Reply answer(String msg, String code, String msg1) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", "0");
        body.put("msg", msg);
        body.put("data", code);
        body.put("msg1", msg1);
        return new Raw("application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8), null);
    }
}
