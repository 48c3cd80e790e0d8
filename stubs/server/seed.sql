-- The backend stand-in: seed data. Every password is 123456; shifts are placed relative to CURRENT_DATE.

INSERT INTO users (user_no, company_no, login_name, true_name, password, first_login, is_point_charge, point_no, groups_no, is_check_userinfo) VALUES
    ('U001', 'C001', 'guard',   '张伟', LOWER(RAWTOHEX(HASH('MD5', STRINGTOUTF8('123456')))), '2', '0', 'P001', '',    '1'),
    ('U002', 'C001', 'captain', '李强', LOWER(RAWTOHEX(HASH('MD5', STRINGTOUTF8('123456')))), '2', '1', 'P001', 'G01', '1'),
    ('U003', 'C001', 'manager', '王芳', LOWER(RAWTOHEX(HASH('MD5', STRINGTOUTF8('123456')))), '2', '2', NULL,   '',    '1'),
    ('U004', 'C001', 'newbie',  '赵磊', LOWER(RAWTOHEX(HASH('MD5', STRINGTOUTF8('123456')))), '1', '0', 'P001', '',    '2'),
    ('U005', 'C001', 'guard2',  '陈静', LOWER(RAWTOHEX(HASH('MD5', STRINGTOUTF8('123456')))), '2', '0', 'P001', '',    '1');

INSERT INTO points (point_no, company_no, point_name, captain_no, manager_no, x_address1, y_address1, x_address2, y_address2, has_xy_address, is_check) VALUES
    ('P001', 'C001', '阳光小区', 'U002', 'U003', 116.300000, 39.980000, 116.310000, 39.990000, '2', '1'),
    ('P002', 'C001', '星河商场', 'U002', 'U003', 116.400000, 39.900000, 116.410000, 39.910000, '1', '2');

INSERT INTO posts (post_no, point_no, post_name, post_type) VALUES
    ('PT01', 'P001', '东门岗', '1'),
    ('PT02', 'P001', '巡逻岗', '1'),
    ('PT03', 'P002', '大厅岗', '2');

INSERT INTO post_classes (post_class_no, post_no, post_class_name, start_time, end_time) VALUES
    ('PC01', 'PT01', '白班',   TIME '08:00:00', TIME '16:00:00'),
    ('PC02', 'PT01', '中班',   TIME '16:00:00', TIME '00:00:00'),
    ('PC03', 'PT02', '夜班',   TIME '20:00:00', TIME '08:00:00'),
    ('PC04', 'PT03', '全天班', TIME '09:00:00', TIME '21:00:00');

-- Shifts as (user, shift type, days from today, check up, check down); times come from the shift type.
INSERT INTO schedules (user_no, point_no, post_no, post_class_no, start_time, end_time, check_status_up, check_status_down)
SELECT s.user_no, p.point_no, p.post_no, c.post_class_no,
       DATEADD('DAY', s.day_offset, CURRENT_DATE) + c.start_time,
       DATEADD('DAY', s.day_offset + CASE WHEN c.end_time <= c.start_time THEN 1 ELSE 0 END, CURRENT_DATE) + c.end_time,
       s.up, s.down
FROM (VALUES
    ('U001', 'PC01', -3, '1', '3'),
    ('U001', 'PC01', -2, '3', '3'),
    ('U001', 'PC01', -1, '1', '1'),
    ('U001', 'PC01',  0, '0', '0'),
    ('U001', 'PC02',  0, '0', '0'),
    ('U001', 'PC01',  1, '0', '0'),
    ('U001', 'PC01',  2, '0', '0'),
    ('U002', 'PC04', -1, '1', '0'),
    ('U002', 'PC04',  0, '0', '0'),
    ('U002', 'PC04',  1, '0', '0'),
    ('U004', 'PC01',  1, '0', '0'),
    ('U005', 'PC03', -1, '1', '1'),
    ('U005', 'PC03',  0, '0', '0')
) AS s(user_no, post_class_no, day_offset, up, down)
JOIN post_classes c ON c.post_class_no = s.post_class_no
JOIN posts p ON p.post_no = c.post_no
ORDER BY s.user_no, s.day_offset, c.start_time;

-- 陈静 asks the captain for leave (pending); 张伟 had leave approved last month.
INSERT INTO leaves (user_no, start_time, end_time, days, memo, status, apply_time) VALUES
    ('U005', CAST(DATEADD('DAY', 3, CURRENT_DATE) AS TIMESTAMP), DATEADD('DAY', 4, CURRENT_DATE) + TIME '23:59:59', 2, '家中有事', '0', LOCALTIMESTAMP),
    ('U001', CAST(DATEADD('DAY', -40, CURRENT_DATE) AS TIMESTAMP), DATEADD('DAY', -39, CURRENT_DATE) + TIME '23:59:59', 2, '身体不适', '2', DATEADD('DAY', -42, LOCALTIMESTAMP));

-- The captain was reminded of 张伟's missed shift two days ago and has not answered yet.
INSERT INTO push_logs (user_no, schedule_id, push_type, push_time)
SELECT 'U002', schedule_id, '2', DATEADD('HOUR', 1, end_time)
FROM schedules WHERE user_no = 'U001' AND start_time = DATEADD('DAY', -2, CURRENT_DATE) + TIME '08:00:00';
