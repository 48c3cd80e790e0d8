-- The backend stand-in: leave and off-post registrations.

-- The days a leave really took, set when the member is back on duty (status '9').
ALTER TABLE leaves ADD COLUMN actual_days INT DEFAULT 0 NOT NULL;

-- Each step of a leave: who (user_no) put it in which status, when, with what remark.
CREATE TABLE leave_logs (
    leave_log_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    leave_id BIGINT NOT NULL REFERENCES leaves,
    user_no VARCHAR(20) NOT NULL REFERENCES users,
    status VARCHAR(2) NOT NULL,
    memo VARCHAR(500) DEFAULT '' NOT NULL,
    add_time TIMESTAMP DEFAULT LOCALTIMESTAMP NOT NULL
);

-- A shift the captain (user_no) registered as left post (离岗), with the reason.
CREATE TABLE leave_posts (
    schedule_id BIGINT PRIMARY KEY REFERENCES schedules,
    user_no VARCHAR(20) NOT NULL REFERENCES users,
    memo VARCHAR(500) NOT NULL,
    add_time TIMESTAMP DEFAULT LOCALTIMESTAMP NOT NULL
);

-- 刘洋 of 星河商场 missed his shift three days ago and has been on approved leave since two days ago.
INSERT INTO users (user_no, company_no, login_name, true_name, password, is_point_charge, point_no) VALUES
    ('UL01', 'C001', 'leaver', '刘洋', LOWER(RAWTOHEX(HASH('MD5', STRINGTOUTF8('123456')))), '0', 'P002');

INSERT INTO schedules (user_no, point_no, post_no, post_class_no, start_time, end_time)
SELECT 'UL01', 'P002', c.post_no, c.post_class_no, DATEADD('DAY', -3, CURRENT_DATE) + c.start_time, DATEADD('DAY', -3, CURRENT_DATE) + c.end_time
FROM post_classes c WHERE c.post_class_no = 'PC04';

INSERT INTO leaves (user_no, start_time, end_time, days, memo, status, apply_time) VALUES
    ('UL01', CAST(DATEADD('DAY', -2, CURRENT_DATE) AS TIMESTAMP), DATEADD('DAY', 2, CURRENT_DATE) + TIME '23:59:59', 5, '回家探亲', '2', DATEADD('DAY', -5, LOCALTIMESTAMP));

INSERT INTO leave_logs (leave_id, user_no, status, add_time)
SELECT l.leave_id, v.user_no, v.status, DATEADD('DAY', v.day_offset, LOCALTIMESTAMP)
FROM leaves l, (VALUES ('UL01', '0', -5), ('U002', '2', -4)) AS v(user_no, status, day_offset)
WHERE l.user_no = 'UL01';
