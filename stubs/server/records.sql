-- The backend stand-in: attendance records. Shifts of the month before last (day 0: its Saturday among
-- days 12-18) with their check-ins and a leave: 陈静 was on time, late, left early, absent, missed the
-- off-duty check-in and worked two shifts in a row; 张伟 missed one shift.
INSERT INTO schedules (user_no, point_no, post_no, post_class_no, start_time, end_time, check_status_up, check_status_down)
SELECT v.user_no, p.point_no, p.post_no, c.post_class_no, d.d + c.start_time,
       DATEADD('DAY', CASE WHEN c.end_time <= c.start_time THEN 1 ELSE 0 END, d.d) + c.end_time, v.up, v.down
FROM (VALUES
    ('U005', 'PC01', 3, '1', '1'), ('U005', 'PC01', 4, '1', '1'), ('U005', 'PC01', 5, '1', '1'),
    ('U005', 'PC02', 6, '3', '3'), ('U005', 'PC02', 7, '1', '3'), ('U005', 'PC01', 8, '1', '1'),
    ('U005', 'PC02', 8, '1', '1'), ('U001', 'PC01', 5, '1', '1'), ('U001', 'PC01', 6, '3', '3'),
    ('U001', 'PC01', 0, '1', '1'), ('U002', 'PC04', 4, '1', '0')
) AS v(user_no, post_class_no, day_no, up, down)
JOIN (SELECT X AS day_no, CASE WHEN X = 0 THEN DATEADD('DAY', 11 + MOD(13 - ISO_DAY_OF_WEEK(DATEADD('DAY', 11, m)), 7), m)
             ELSE DATEADD('DAY', X - 1, m) END AS d
      FROM SYSTEM_RANGE(0, 8), (SELECT DATEADD('MONTH', -2, DATE_TRUNC('MONTH', CURRENT_DATE)) AS m)) AS d ON d.day_no = v.day_no
JOIN post_classes c ON c.post_class_no = v.post_class_no
JOIN posts p ON p.post_no = c.post_no
ORDER BY d.d, c.start_time;

-- Their check-ins: minutes from the shift's start (on duty '1', start work '3') or end (off duty '2').
INSERT INTO checkins (schedule_id, user_no, check_type, check_time, memo, off_site)
SELECT s.schedule_id, s.user_no, v.check_type,
       DATEADD('MINUTE', v.minutes, CASE WHEN v.check_type = '2' THEN s.end_time ELSE s.start_time END), v.memo, v.off_site
FROM (VALUES
    ('U005', 'PC01', 3, '1', -5, '外出培训', '1'), ('U005', 'PC01', 3, '2', 2, '', '2'),
    ('U005', 'PC01', 4, '1', 10, '', '2'), ('U005', 'PC01', 4, '2', 0, '', '2'),
    ('U005', 'PC01', 5, '1', -2, '', '2'), ('U005', 'PC01', 5, '2', -30, '孩子发烧，提前离岗', '2'),
    ('U005', 'PC02', 7, '1', -5, '', '2'), ('U005', 'PC01', 8, '1', -5, '', '2'), ('U005', 'PC01', 8, '2', 0, '', '2'),
    ('U005', 'PC02', 8, '1', 0, '', '2'), ('U005', 'PC02', 8, '2', 1, '', '2'),
    ('U001', 'PC01', 5, '1', -5, '', '2'), ('U001', 'PC01', 5, '2', 5, '', '2'),
    ('U001', 'PC01', 0, '1', -3, '', '2'), ('U001', 'PC01', 0, '2', 3, '', '2'), ('U002', 'PC04', 4, '3', -10, '', '2')
) AS v(user_no, post_class_no, day_no, check_type, minutes, memo, off_site)
JOIN schedules s ON s.user_no = v.user_no AND s.post_class_no = v.post_class_no
    AND CAST(s.start_time AS DATE) >= DATEADD('MONTH', -2, DATE_TRUNC('MONTH', CURRENT_DATE))
    AND CAST(s.start_time AS DATE) < DATEADD('MONTH', -1, DATE_TRUNC('MONTH', CURRENT_DATE))
    AND (DAY(s.start_time) = v.day_no OR v.day_no = 0 AND DAY(s.start_time) >= 12)
ORDER BY s.start_time, v.check_type;

-- 陈静's approved leave on days 10 and 11.
INSERT INTO leaves (user_no, start_time, end_time, days, memo, status, apply_time)
SELECT 'U005', CAST(DATEADD('DAY', 9, m) AS TIMESTAMP), DATEADD('DAY', 10, m) + TIME '23:59:59', 2, '回家探亲', '2', CAST(m AS TIMESTAMP)
FROM (SELECT DATEADD('MONTH', -2, DATE_TRUNC('MONTH', CURRENT_DATE)) AS m);

-- The other seeded shifts' check-ins, as their check status says, where there are none yet.
INSERT INTO checkins (schedule_id, user_no, check_type, check_time)
SELECT s.schedule_id, s.user_no, CASE WHEN v.check_type = '1' AND p.post_type = '2' THEN '3' ELSE v.check_type END, DATEADD('MINUTE', v.minutes, CASE WHEN v.check_type = '2' THEN s.end_time ELSE s.start_time END)
FROM schedules s JOIN posts p ON p.post_no = s.post_no, (VALUES ('1', -5), ('2', 2)) AS v(check_type, minutes)
WHERE NOT EXISTS (SELECT 1 FROM checkins k WHERE k.schedule_id = s.schedule_id)
    AND (v.check_type = '1' AND s.check_status_up = '1' OR v.check_type = '2' AND s.check_status_down = '1' AND p.post_type <> '2')
    AND DATEADD('MINUTE', v.minutes, CASE WHEN v.check_type = '2' THEN s.end_time ELSE s.start_time END) < LOCALTIMESTAMP
ORDER BY s.start_time, v.check_type;
