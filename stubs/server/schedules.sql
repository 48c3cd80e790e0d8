-- The backend stand-in: shifts. How many people a shift type of a post needs, and the shift-change log.

ALTER TABLE post_classes ADD COLUMN user_count INT DEFAULT 1 NOT NULL;
UPDATE post_classes SET user_count = 2 WHERE post_class_no = 'PC01';

-- type '1': a shift was set (added or copied), '2': removed (with reason '1'..'3', memo and subsidy).
-- The shift's own row may be gone, so the log keeps what it showed.
CREATE TABLE schedule_logs (
    log_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    type VARCHAR(1) NOT NULL,
    user_no VARCHAR(20) NOT NULL REFERENCES users,
    point_no VARCHAR(20) NOT NULL REFERENCES points,
    post_no VARCHAR(20) NOT NULL REFERENCES posts,
    post_class_no VARCHAR(20) NOT NULL REFERENCES post_classes,
    schedule_time TIMESTAMP NOT NULL,
    add_user_no VARCHAR(20) NOT NULL REFERENCES users,
    add_time TIMESTAMP DEFAULT LOCALTIMESTAMP NOT NULL,
    reason VARCHAR(1),
    memo VARCHAR(500),
    subsidy_amount VARCHAR(20)
);

-- The seeded shifts were set by the captain a week before each.
INSERT INTO schedule_logs (type, user_no, point_no, post_no, post_class_no, schedule_time, add_user_no, add_time)
SELECT '1', user_no, point_no, post_no, post_class_no, start_time, 'U002', DATEADD('DAY', -7, start_time)
FROM schedules ORDER BY schedule_id;
